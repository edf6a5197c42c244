package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.Segment;

/**
 * Display text is fixed at construction. A null segment gives empty text and an empty id.
 */
public class SegmentWrapper {
	private final Segment segment;
	private final String stringValue;

	public SegmentWrapper(Segment segment) {
		this.segment = segment;
		if (segment == null) {
			stringValue = "";
		} else {
			stringValue = Segment.display(segment.getId());
		}
	}

	@Override
	public String toString() {

		return stringValue;
	}

	public Segment getSegment() {
		return segment;
	}

	public String getSegmentId() {
		return segment == null ? "" : segment.getId();
	}
}
