/*
 * Handles login. Null input prints the password prompt. "guest" grants the USER role. Any other
 * input is MD5-hashed after trimming, Base64-encoded and compared, ignoring case, with the
 * configured administrator password; a match grants ADMIN. On success the init menu is returned
 * for the manager to push. On failure a message is printed and the next line is another attempt,
 * since this command never ends.
 */
package jex.matrix.command;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixContext;
import jex.sys.JexSystemConfig;
import jex.util.BASE64;

public class JexMatrixCommandPasswordCheck extends JexMatrixAdminCommand {
	public JexMatrixCommandPasswordCheck(JexMatrix matrix, JexMatrixAdminRunner runner) {
		super(matrix, runner);
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {
		if (id != null) {
			// The guest check runs before trimming, so " guest" with spaces goes down the password
			// path.
			if ("guest".equalsIgnoreCase(id)) {
				JexMatrixContext.getJexMatrixContext().setUserInfo(JexMatrixContext.USER.USER);
				printBody("", true);
				return new JexMatrixCommandInit(getJexMatrix(), getJexMatrixAdminRunner());
			}

			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so a non-ASCII password hashes
				// differently under a different charset.
				String strUserInput = BASE64.encodeBuffer(digest.digest(id.trim().getBytes()));
				String strSystem = JexSystemConfig.get("matrix/administer", "password");
				// If no password is configured, strSystem is null, equalsIgnoreCase returns false
				// and every password attempt fails.
				if (!strUserInput.equalsIgnoreCase(strSystem)) {
					println(this.getProperty(this, "M002", "login failed")
					        + this.getProperty(this, "M001", "login failed"));
					return null;
				} else {
					JexMatrixContext.getJexMatrixContext().setUserInfo(JexMatrixContext.USER.ADMIN);
					printBody("", true);
					return new JexMatrixCommandInit(getJexMatrix(), getJexMatrixAdminRunner());
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} else {
			printBodyln(this.getProperty(this, "M001", "password :"), true);
		}

		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
	}

	@Override
	public Object getCommandResult() {
		return null;
	}

	@Override
	public boolean isAsyncCommand() {
		return false;
	}

	@Override
	public boolean isEndCommand() {
		return false;
	}

	@Override
	public long getASyncSleepTime() {
		return 0;
	}

	@Override
	public void runASync() {
	}
}
