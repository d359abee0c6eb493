/*
 * Pairs a reason with its severity in public final fields; toString shows severity first.
 */
package com.velvenia.print;

public class StateReason {
	public final SeverityReason severity;
	public final Reason reason;
	
	public StateReason(Reason reason, SeverityReason severity) {
		this.severity = severity;
		this.reason = reason;
	}
	
	@Override
	public String toString() {
		return "StateReason{" +
				"severity=" + severity +
				", reason=" + reason +
				'}';
	}
}
