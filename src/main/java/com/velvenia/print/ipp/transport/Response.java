/*
 * Read-only view of a parsed IPP reply packet. Lookups go through an optional attribute group, so
 * an absent group or attribute yields an empty Optional or empty list instead of null.
 * JippStatusChecker judges the status.
 */
package com.velvenia.print.ipp.transport;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.AttributeType;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.encoding.Text;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.JippStatusChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Response {

	private final IppPacket packet;

	Response(IppPacket packet) {
		this.packet = packet;
	}

	public <T> Optional<T> getValue(Tag groupTag, AttributeType<T> attribute) {
		return getGroup(groupTag).map(g -> g.get(attribute)).map(Attribute::getValue);
	}

	public <T> List<T> getValues(Tag groupTag, AttributeType<T> attribute) {
		// The attribute itself is the list of its values. If the group lacks it, the null result
		// maps to an empty list.
		return getGroup(groupTag).<List<T>>map(g -> g.get(attribute)).orElseGet(Collections::emptyList);
	}

	public List<Attribute<?>> getAttributes(Tag groupTag) {
		// Copies the group's attributes into a new ArrayList, leaving the packet's group
		// untouched. An absent group gives an immutable empty list.
		return getGroup(groupTag).<List<Attribute<?>>>map(ArrayList::new).orElseGet(Collections::emptyList);
	}

	public boolean isSuccessful() {
		return JippStatusChecker.isSuccessful(packet.getStatus());
	}

	public String getStatusMessage() {
		return getValue(Tag.operationAttributes, Types.statusMessage).map(Text::getValue).orElse("");
	}

	private Optional<AttributeGroup> getGroup(Tag groupTag) {
		return Optional.ofNullable(packet.get(groupTag));
	}

	@Override
	public String toString() {
		return packet.toString();
	}

}
