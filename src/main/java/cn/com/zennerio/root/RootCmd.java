package cn.com.zennerio.root;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a shell command as root (through su) and gives back what it printed.
 */
public class RootCmd {
	
	/**
	 * Returns what the command printed on stdout (lines joined by '\n'); "" when su cannot be run.
	 */
	public static String execRootCmd(String cmd) {
		StringBuilder result = new StringBuilder();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The command and "exit" go in one su session; "exit" ends the shell so stdout reaches
			// its end.
			os.write((cmd + "\n").getBytes("UTF-8"));
			os.writeBytes("exit\n");
			os.flush();
			// Closing stdin lets su see end of input.
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (result.length() > 0) {
					result.append('\n');
				}
				result.append(line);
			}
			reader.close();
			// stderr is read to the end and thrown away, so the process cannot stall on a full
			// error pipe before exiting.
			BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while (error.readLine() != null) {
			}
			error.close();
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; whatever output was already read is still returned.
			Thread.currentThread().interrupt();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return result.toString();
	}
}
