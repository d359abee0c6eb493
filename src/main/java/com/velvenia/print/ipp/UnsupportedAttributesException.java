/*
 * IPP operation error whose message lists each unsupported attribute by name and value.
 */
package com.velvenia.print.ipp;

import com.hp.jipp.encoding.Attribute;
import com.velvenia.print.ipp.transport.exceptions.IppOperationException;

import java.util.List;
import java.util.stream.Collectors;

public class UnsupportedAttributesException extends IppOperationException {
    public UnsupportedAttributesException(List<Attribute<?>> attributes) {
        super( "Unsupported attributes: " + format(attributes));
    }

    private static String format(List<Attribute<?>> attributes) {
        // Each attribute is rendered as "name: value", joined with commas inside brackets; an
        // empty list gives "Unsupported attributes: []".
        return attributes.stream().map(attr -> String.format("%s: %s", attr.getName(), attr.getValue()))
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
