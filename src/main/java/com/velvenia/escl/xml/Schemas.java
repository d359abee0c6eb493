/*
 * Namespace URI constants that the model annotations reference as SCAN and PWG.
 */
package com.velvenia.escl.xml;

public class Schemas {
    public static final String SCAN = "http://schemas.hp.com/imaging/escl/2011/05/03";
    public static final String PWG = "http://www.pwg.org/schemas/2010/12/sm";
}
