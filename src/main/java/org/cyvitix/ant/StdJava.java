package org.cyvitix.ant;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Java;

/**
 * Java task that can redirect System.in and System.out to the given file
 * streams while the class runs in the current VM. The redirection is ignored
 * when forking.
 */
public class StdJava extends Java {
	/**
	 * Kept so execute can tell whether the redirection applies; setFork also passes the flag on to
	 * the parent task.
	 */
	private FileInputStream stdin;
	private FileOutputStream stdout;
	private boolean fork;

	/**
	 * stdin file stream to use
	 */
	public void setStdin (FileInputStream stdin) {
		this.stdin = stdin;
	}
	/**
	 * stdout file stream to use
	 */
	public void setStdout (FileOutputStream stdout) {
		this.stdout = stdout;
	}
	/**
	 * whether to fork new process (default = false)
	 */
	public void setFork (boolean fork) {
		this.fork = fork;
		super.setFork(fork);
	}

	/**
	 * Streams are swapped only when not forking, and the originals are always restored in finally,
	 * even if the class throws. The task's files are closed when forking too, so the VM never keeps
	 * them. A close failure is raised only after both streams are restored; if both closes fail,
	 * the stdout error wins.
	 */
	public void execute() throws BuildException {
		Throwable fail = null;
		InputStream tmpin = null;
		if (stdin != null) {
			if (fork) {
				log("stdin ignored when same JVM is used.", Project.MSG_WARN);
			} else {
				tmpin = System.in;
				System.setIn(stdin);
			}
		}
		PrintStream tmpout = null;
		if (stdout != null) {
			if (fork) {
				log("stdout ignored when same JVM is used.", Project.MSG_WARN);
			} else {
				tmpout = System.out;
				System.setOut(new PrintStream(stdout));
			}
		}
		try {
			super.execute();
		} finally {
			if (stdin != null) {
				if (tmpin != null) {
					System.setIn(tmpin);
				}
				try {
					stdin.close();
				} catch (IOException exc) {
					fail = exc;
				}
			}
			if (stdout != null) {
				if (tmpout != null) {
					System.setOut(tmpout);
				}
				try {
					stdout.close();
				} catch (IOException exc) {
					fail = exc;
				}
			}
		}
		if (fail != null) {
			throw new BuildException("failed to close stdin/out",fail);
		}
	}
}
