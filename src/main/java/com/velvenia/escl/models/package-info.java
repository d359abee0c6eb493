/**
 * Assigns the scan and pwg prefixes to the same two namespace URIs as the Schemas constants, for
 * every JAXB class in this package.
 */
@XmlSchema(xmlns = {@XmlNs(prefix = "scan", namespaceURI = "http://schemas.hp.com/imaging/escl/2011/05/03"),
        @XmlNs(prefix = "pwg", namespaceURI = "http://www.pwg.org/schemas/2010/12/sm")})
package com.velvenia.escl.models;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
