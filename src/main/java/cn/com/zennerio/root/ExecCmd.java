package cn.com.zennerio.root;

/**
 * Asks for root: whether su runs and grants uid 0.
 */
public class ExecCmd {
	
	private static ExecCmd instance;
	
	private ExecCmd() {
	}
	
	public static synchronized ExecCmd getInstance() {
		if (instance == null) {
			instance = new ExecCmd();
		}
		return instance;
	}
	
	/**
	 * True when "id" run through su reports uid 0 (su refused or missing gives false).
	 */
	public boolean RootCommand() {
		// Runs su afresh on every call; the answer is not cached.
		return RootCmd.execRootCmd("id").contains("uid=0");
	}
}
