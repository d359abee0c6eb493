/*
 * Base XmlAdapter for values that are only read from XML: subclasses supply unmarshal, and marshal
 * throws UnsupportedOperationException naming the value's class.
 */
package com.velvenia.escl.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public abstract class UnmarshalOnlyAdapter<ValueType, BoundType> extends XmlAdapter<ValueType, BoundType> {
    @Override
    public ValueType marshal(BoundType v) throws Exception {
        throw new UnsupportedOperationException("Can't convert " + v.getClass() + " to XML.");
    }
}
