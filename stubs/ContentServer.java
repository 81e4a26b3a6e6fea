/*
 * Stand-in for the maker's content service, the server that sells and sends the extra golfers and
 * courses (UNITYENTRYPOINT, spoken to by unity/CoreServices and unity/ClientServices). It is not
 * that service: it listens on 127.0.0.1, lists its own catalogue from stubs/content (a folder of
 * files per item), sends an item as a package of those files, and refuses every purchase.
 *
 *     java stubs/ContentServer.java PORT [CONTENT_FOLDER]
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ContentServer
{
	/** The catalogue, in the order the game lists them as downloadable (GameData). */
	static final String[] COURSES = {"Bay Hill Club", "Sherwood Country Club", "TPC at Sawgrass", "TPC at Scottsdale"};
	static final String[] GOLFERS = {"Arnold Palmer", "Jack Nicklaus", "John Daly", "Vijay Singh"};
	static final String REFUSED = "Purchases are not available from this server.";

	final File content;
	/** Purchases made and not cancelled: purchase id to item id. */
	final Map<Integer, String> purchases = new HashMap<>();
	HttpServer server;

	public static void main(String[] args) throws IOException
	{
		new ContentServer(new File(args.length > 1 ? args[1] : "stubs/content")).start(Integer.parseInt(args[0]));
	}

	ContentServer(File content)
	{
		this.content = content;
	}

	void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	void stop()
	{
		server.stop(0);
	}

	/** A purchase of the item: its status, refused (below 0), and the server's message. */
	void purchase(String item, DataOutputStream out) throws IOException
	{
		out.writeInt(-1);
		out.writeUTF(REFUSED);
	}

	/** One request: the client's header, the command and its fields; the reply in the same form. */
	void answer(HttpExchange x) throws IOException
	{
		DataInputStream in = new DataInputStream(x.getRequestBody());
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		in.readInt(); // release
		String user = in.readUTF();
		in.readInt(); // device
		in.readInt(); // game
		in.readUTF(); // language
		int service = in.readInt();
		String command = in.readUTF();
		out.writeInt(60007);
		out.writeUTF(user);
		out.writeInt(service);
		if (command.equals("ContentService"))
		{
			int type = in.readInt();
			String item = in.readUTF();
			in.readInt();
			in.readInt();
			String filter = in.readUTF();
			if (type == 2)
				list(filter, out);
			else
				item(item, out);
		}
		else if (command.equals("PurchaseItem"))
			purchase(in.readUTF(), out);
		else if (command.equals("ConfirmPurchase"))
		{
			int commit = in.readInt();
			Integer id = in.readInt();
			out.writeInt(purchases.containsKey(id) ? 1 : 0);
			if (commit < 0)
				purchases.remove(id);
		}
		else
			out.writeInt(-1);
		x.sendResponseHeaders(200, reply.size());
		x.getResponseBody().write(reply.toByteArray());
		x.close();
	}

	/** The courses or the golfers: count, then each item's id and package size. */
	void list(String filter, DataOutputStream out) throws IOException
	{
		String[] items = filter.equalsIgnoreCase("COURSES") ? COURSES : filter.equalsIgnoreCase("Golfers") ? GOLFERS : null;
		if (items == null)
		{
			out.writeInt(-1);
			return;
		}
		out.writeInt(0);
		out.writeInt(items.length);
		for (String item : items)
		{
			out.writeUTF(item);
			out.writeInt(pack(item).length);
		}
	}

	/** A bought item: its title, then its package. Anything not bought is refused. */
	void item(String item, DataOutputStream out) throws IOException
	{
		if (!purchases.containsValue(item))
		{
			out.writeInt(-1);
			return;
		}
		byte[] pack = pack(item);
		out.writeInt(0);
		out.writeUTF(item);
		out.writeInt(pack.length);
		out.write(pack);
	}

	/** The item's files as tFileMgr.saveFileFromStream reads them: count, then name, length, bytes. */
	byte[] pack(String item) throws IOException
	{
		File[] files = new File(content, item).listFiles();
		Arrays.sort(files);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(files.length);
		for (File f : files)
		{
			byte[] data = Files.readAllBytes(f.toPath());
			out.writeUTF(f.getName());
			out.writeInt(data.length);
			out.write(data);
		}
		return b.toByteArray();
	}
}
