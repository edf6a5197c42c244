// Stand-in for Excel's side of the DDE link (Excel and Windows DDE are a host program that is not
// rebuilt): an example run against the com.neva stand-in of stubs/libs, nothing more. As Excel's DDE
// server it shows one workbook, Book1, with Sheet1 and Sheet2, and each line typed on its input
// becomes the content of the range the program linked (an order command such as
// "product<>DLR/MAR27?account<>1001?accion<>SLOBID?price<>1050?size<>1?autorefill<>n;"). As a
// cell holding =(SERVICE|MyTopic!ITEM) it reads one item the program streams and prints it.
// Run (Java 11+): java -cp stubs/libs/target/classes stubs/excel/ExcelSide.java rofex_JavaDdeServer 'lst?DLR/MAR27'
import com.neva.DdeClient;
import com.neva.DdeClientTransactionEvent;
import com.neva.DdeClientTransactionEventAdaptor;
import com.neva.DdeServer;
import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionEventAdaptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExcelSide {
	public static void main(String[] args) throws Exception {
		final Map<String, String> linked = new ConcurrentHashMap<String, String>(); // range -> topic
		final String[] content = {""};
		DdeServer excel = new DdeServer();
		excel.setService("Excel");
		excel.addDdeServerTransactionEventListener(new DdeServerTransactionEventAdaptor() {
			public void onRequest(DdeServerTransactionEvent e) {
				if ("System".equals(e.getTopic()) && "topics".equals(e.getItem())) {
					e.setRequestedData("[Book1]Sheet1\t[Book1]Sheet2\tSystem".getBytes());
				}
			}
			public void onAdvStart(DdeServerTransactionEvent e) {
				System.out.println("linked " + e.getTopic() + " " + e.getItem());
				linked.put(e.getItem(), e.getTopic());
			}
			public void onAdvStop(DdeServerTransactionEvent e) {
				System.out.println("unlinked " + e.getTopic() + " " + e.getItem());
				linked.remove(e.getItem());
			}
			public void onAdvReq(DdeServerTransactionEvent e) {
				e.setRequestedData(content[0].getBytes());
			}
		});
		excel.start();

		DdeClient cell = new DdeClient();
		cell.addDdeClientTransactionEventListener(new DdeClientTransactionEventAdaptor() {
			public void onAdviseData(DdeClientTransactionEvent e) {
				System.out.println(e.getItem() + " = " + new String(e.getDdeData()));
			}
		});
		cell.connect(args[0], "MyTopic");
		System.out.println(args[1] + " = " + new String(cell.request(args[1], 1, 5000)));
		cell.startAdvise(args[1], 1, 5000);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			content[0] = line;
			for (Map.Entry<String, String> range : linked.entrySet()) {
				excel.postAdvise(range.getValue(), range.getKey());
			}
		}
	}
}
