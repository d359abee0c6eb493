/*
 * Collects IPP request attributes into groups keyed by delimiter tag and copies them out as the
 * attribute-group array used for sending. The constructor seeds the operation group with charset,
 * natural language and a value-less printer-uri, so by default that group comes first. Subclasses
 * add their own attributes afterwards, and getAttributesForUri fills in the printer URI just
 * before the copy is made.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.DelimiterTag;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;

import java.net.URI;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Base class for common functionality between requests.
 *
 */
public abstract class OperationRequest<T> implements Request<T> {
    private final LinkedHashMap<DelimiterTag, OrderedAttributeSet> groups = new LinkedHashMap<>();

    protected OperationRequest() {
        initializeOperationAttributes();
    }

    /**
     * printer-uri is added without a value to reserve the third slot; a later add with the same
     * name replaces the value but keeps that position, because the set is keyed by name.
     */
    protected void initializeOperationAttributes() {
        addAttributes(Tag.operationAttributes,
                Types.attributesCharset.of("utf-8"),
                Types.attributesNaturalLanguage.of("en"),
                Types.printerUri.noValue()
        );
    }

    @Override
    public AttributeGroup[] getAttributesForUri(final URI printerUri) {
        // This changes the request itself, so calling it again with another URI overwrites the
        // earlier value.
        addAttribute(Tag.operationAttributes, Types.printerUri.of(printerUri));
        return getAttributes();
    }

    @Override
    public Duration getTimeout() {
        return Duration.of(10, ChronoUnit.SECONDS);
    }

    /**
     * Each group is copied into a new list, so adding attributes later does not change an array
     * already returned.
     */
    protected AttributeGroup[] getAttributes() {
        return groups.entrySet().stream()
                .map(entry -> AttributeGroup.groupOf(entry.getKey(), new ArrayList<>(entry.getValue())))
                .toArray(AttributeGroup[]::new);
    }

    @Override
    public final void addAttribute(final DelimiterTag groupTag, final Attribute<?> attribute) {
        assertDelimiterTag(groupTag);
        groups.computeIfAbsent(groupTag, tag -> new OrderedAttributeSet())
                .add(attribute);
    }

    public final void addAttributes(final DelimiterTag groupTag, final List<Attribute<?>> attributes) {
        assertDelimiterTag(groupTag);
        final Iterator<Attribute<?>> it = attributes.iterator();
        if(it.hasNext()) {
            groups.computeIfAbsent(groupTag, tag -> new OrderedAttributeSet())
                .add(it.next());
        }
        // get finds the group created for the first element, and an empty list leaves the groups
        // untouched without creating the group.
        it.forEachRemaining(attribute -> groups.get(groupTag).add(attribute));
    }

    public final void addAttributes(final DelimiterTag groupTag, final Attribute<?>... attributes) {
        addAttributes(groupTag, Arrays.asList(attributes));
    }

    private static void assertDelimiterTag(final Tag tagGroup) {
        if (!tagGroup.isDelimiter()) {
            final String msg = String.format("Tag %s is not a group delimiter", tagGroup);
            throw new AssertionError(msg);
        }
    }
}
