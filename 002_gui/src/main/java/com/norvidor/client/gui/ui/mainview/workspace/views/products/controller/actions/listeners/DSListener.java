package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drag-source side of dragging a market-watch cell into Excel: shows the copy cursor while over a
 * drop target. The dragged data (the DDE formula) is a copy, so nothing changes in the table when
 * the drop ends.
 */
public class DSListener implements DragSourceListener {

	private static final Log log = LogFactory.getLog(DSListener.class);

	private final JTable table;

	public DSListener(JTable table) {
		this.table = table;
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		if (log.isDebugEnabled()) {
			log.debug("drag from " + table.getName() + " ended, success=" + dsde.getDropSuccess() + ", action="
					+ (dsde.getDropAction() == DnDConstants.ACTION_COPY ? "copy" : String.valueOf(dsde.getDropAction())));
		}
	}
}
