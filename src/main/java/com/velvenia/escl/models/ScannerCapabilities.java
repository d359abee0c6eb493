/*
 * Model of a scanner capabilities document, filled by JAXB unmarshalling from a root
 * ScannerCapabilities element in the SCAN namespace. Version, MakeAndModel and SerialNumber are
 * read from PWG-namespace elements and the remaining fields from SCAN-namespace elements. Adf and
 * Platen hold nested objects bound the same way, and toString prints every field.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.Schemas;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import static com.velvenia.escl.xml.Schemas.PWG;
import static com.velvenia.escl.xml.Schemas.SCAN;

@XmlRootElement(name = "ScannerCapabilities", namespace = Schemas.SCAN)
public class ScannerCapabilities {
    /**
     * With no name given, each element name defaults to the field name, so renaming a field
     * changes which XML element fills it.
     */
    @XmlElement(namespace = PWG)
    public String Version;
    @XmlElement(namespace = PWG)
    public String MakeAndModel;
    @XmlElement(namespace = PWG)
    public String SerialNumber;
    @XmlElement(namespace = SCAN)
    public String UUID;
    @XmlElement(namespace = SCAN)
    public String AdminURI;
    @XmlElement(namespace = SCAN)
    public String IconURI;
    @XmlElement(namespace = SCAN)
    public Adf Adf;
    @XmlElement(namespace = SCAN)
    public Platen Platen;

    @Override
    public String toString() {
        return "ScannerCapabilities{" +
                "Version='" + Version + '\'' +
                ", MakeAndModel='" + MakeAndModel + '\'' +
                ", SerialNumber='" + SerialNumber + '\'' +
                ", UUID='" + UUID + '\'' +
                ", AdminURI='" + AdminURI + '\'' +
                ", IconURI='" + IconURI + '\'' +
                ", Adf=" + Adf +
                ", Platen=" + Platen +
                '}';
    }
}
