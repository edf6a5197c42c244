/*
 * Builds a two-column table, exports it through TableExporter and finds the written CSV by its
 * name suffix in the directory of getFile. It also checks that this directory lies two levels
 * below the user data dir.
 */
package com.norvidor.client.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.OasisFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export to CSV: the table as shown goes to a dated file in the user's data dir; price grouping commas are dropped, other commas become ';'. */
class TableExporterTest {

	@TempDir
	Path home;

	@Test
	void exportsShownRowsToDatedCsvInUserDataDir() throws Exception {
		System.setProperty("user.home", home.toString());
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Contract", "Price" }, 0);
		model.addRow(new Object[] { "DOJun, spot", "1,234.50" });
		model.addRow(new Object[] { "RFX20", null });
		JTable table = new JTable(model);

		// The lambda maps a column index to its type, making column 1 a Price. "1,234.50" becomes
		// "1234.50", while "DOJun, spot" in the String column becomes "DOJun; spot". The null
		// price is written as an empty field after the comma.
		TableExporter exporter = new TableExporter(table, i -> i == 1 ? Price.class : String.class, "blotter");
		// getFile is read before export so that the target directory is known even though the
		// exact file name is not asserted.
		File file = exporter.getFile();
		exporter.export();

		File dir = file.getParentFile();
		assertTrue(dir.getParentFile().getParent().equals(new File(OasisFileUtils.getUserDataDir()).getPath()));
		// The file is matched by its suffix only, since its prefix varies. Exactly one file must
		// match.
		File[] written = dir.listFiles((d, n) -> n.endsWith("_blotter.csv"));
		assertEquals(1, written.length);
		List<String> lines = Files.readAllLines(written[0].toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("Contract,Price", "DOJun; spot,1234.50", "RFX20,"), lines);
	}
}
