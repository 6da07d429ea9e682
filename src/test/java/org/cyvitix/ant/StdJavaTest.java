/*
 * Tests the Ant stdjava task by writing a build file at run time that runs Upper with its input
 * and output redirected to files, once in-process and once forked. The run helper collects warning
 * messages and checks that the JVM's own standard streams are the same objects afterwards.
 */
package org.cyvitix.ant;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StdJavaTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Echoes each line of standard input to standard output in upper case. */
	public static class Upper {
		public static void main(String[] args) throws Exception {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				System.out.println(line.toUpperCase());
			}
		}
	}

	/**
	 * Writes "one\ntwo\n" as the input, then a one-target build file whose stdjava task runs Upper
	 * with the given fork value, the test's own classpath, and output to out.txt in the temporary
	 * folder.
	 */
	private String run(String fork) throws Exception {
		File input = dir.newFile("in.txt");
		Files.write(input.toPath(), "one\ntwo\n".getBytes("UTF-8"));
		File build = dir.newFile("build.xml");
		FileWriter out = new FileWriter(build);
		out.write("<project default='run'><taskdef name='stdjava' classname='org.cyvitix.ant.StdJava'/>"
			+ "<target name='run'><stdjava classname='" + Upper.class.getName() + "' fork='" + fork
			+ "' classpath='${java.class.path}' stdin='" + input + "' stdout='" + dir.getRoot() + "/out.txt'/>"
			+ "</target></project>");
		out.close();
		final StringBuffer warnings = new StringBuffer();
		Project project = new Project();
		// Only warning-priority messages are kept, one per line, so the tests can search them;
		// overriding messageLogged drops every other message.
		project.addBuildListener(new DefaultLogger() {
			public void messageLogged(BuildEvent event) {
				if (event.getPriority() == Project.MSG_WARN) {
					warnings.append(event.getMessage()).append('\n');
				}
			}
		});
		// init loads the project's defaults and the system properties, which the
		// ${java.class.path} reference in the build file needs.
		project.init();
		ProjectHelper.configureProject(project, build);
		InputStream in = System.in;
		PrintStream stdout = System.out;
		project.executeTarget("run");
		// The task must leave System.in and System.out as they were, whether or not it swapped
		// them while running.
		assertSame(in, System.in);
		assertSame(stdout, System.out);
		return warnings.toString();
	}

	@Test
	public void runsTheClassOnTheGivenFiles() throws Exception {
		run("false");
		// Upper reads in.txt and upper-cases each line, so "one\ntwo\n" becomes "ONE\nTWO\n".
		assertEquals("ONE\nTWO\n", new String(Files.readAllBytes(new File(dir.getRoot(), "out.txt").toPath()), "UTF-8"));
	}

	@Test
	public void forkLeavesTheStreamsAloneAndWarns() throws Exception {
		// When forked, the task is expected to warn that both redirections are ignored. out.txt
		// then has length 0, which is also what a file that was never created reports.
		String warnings = run("true");
		assertTrue(warnings, warnings.contains("stdin ignored"));
		assertTrue(warnings, warnings.contains("stdout ignored"));
		assertEquals(0, new File(dir.getRoot(), "out.txt").length());
	}
}
