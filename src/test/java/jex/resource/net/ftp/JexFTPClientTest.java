package jex.resource.net.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;

import jex.util.FileUtil;

/** resource/net/ftp/util of util.xml against Apache FtpServer on 127.0.0.1:jex.test.port18. */
class JexFTPClientTest {

	@Test
	void storesAFileAndADirectoryAndRetrieves() throws Exception {
		File root = new File(System.getProperty("JEX_HOME"), "../../../target/util/ftp");
		// Deleting the root first keeps files from an earlier run from satisfying the assertions.
		FileUtil.delete(root);
		File home = new File(root, "home");
		new File(home, "up").mkdirs();
		File src = new File(root, "src");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "a.txt").toPath(), "A");
		Files.writeString(new File(src, "sub/b.txt").toPath(), "B");

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.getInteger("jex.test.port18"));
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("util");
		user.setPassword("utilpw");
		user.setHomeDirectory(home.getCanonicalPath());
		// WritePermission is what lets the user upload files and create the missing folders.
		user.setAuthorities(List.of(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		serverFactory.setUserManager(users);
		FtpServer server = serverFactory.createServer();
		server.start();
		JexFTPClient client = JexFTPClientManager.getFtpClient("util");
		try {
			// remote paths are under the configured path /up; missing folders are made
			assertTrue(client.store("dir", src));
			assertTrue(client.store("one/x.txt", new File(src, "a.txt")));
			// The tree stored as dir lands at up/dir, so src/sub/b.txt must appear at
			// up/dir/sub/b.txt under the home.
			assertEquals("B", Files.readString(new File(home, "up/dir/sub/b.txt").toPath()));
			assertEquals("A", Files.readString(new File(home, "up/one/x.txt").toPath()));

			File got = new File(root, "got/b.txt");
			assertTrue(client.retrieveFile("dir/sub/b.txt", got));
			assertEquals("B", Files.readString(got.toPath()));
		} finally {
			client.close();
			server.stop();
		}
	}
}
