/*
 * Product table row that also carries a section identifier; the identifier is not set by the
 * constructor and stays null until setSectionId is called.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.ArrayList;

public class SectionRow extends ProductDataRow
{

    private String sectionId;

    public SectionRow(ArrayList<Object> data, String pid, Integer order)
    {
        super(data, pid, order);
    }

    public String getSectionId()
    {
        return sectionId;
    }

    public void setSectionId(String sectionID)
    {
        this.sectionId = sectionID;
    }

}
