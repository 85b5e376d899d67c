package com.fentelio.onebss.notification.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TemplateParserTest {

	/**
	 * The command-line program prints the template rendered with the variables of
	 * its JSON argument.
	 */
	@Test
	public void mainPrintsRenderedText() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both ends make the buffer complete and decoded the same way it
		// was encoded.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			TemplateParser.main(new String[] { "{\"name\":\"greet\",\"text\":\"Hello ${name}, your plan is ${plan}.\","
					+ "\"varNames\":[\"name\",\"plan\"],\"varValues\":[\"Ana\",\"Gold\"]}" });
		} finally {
			// Restore the real stream even if main throws, or later tests would keep writing into
			// this buffer.
			System.setOut(out);
		}
		// Trim ignores any line break printed after the text.
		assertEquals("Hello Ana, your plan is Gold.", buffer.toString("UTF-8").trim());
	}

	/**
	 * Directives written with "&amp;lt;" and "&amp;gt;" are unescaped before
	 * rendering.
	 */
	@Test
	public void generateRendersEscapedDirectives() throws Exception {
		String text = "&lt;#if vip == \"yes\"&gt;Dear VIP ${name}&lt;#else&gt;Hi ${name}&lt;/#if&gt;";
		assertEquals("Dear VIP Ana",
				TemplateParser.generate("vip", text, new String[] { "name", "vip" }, new String[] { "Ana", "yes" }));
	}

	/**
	 * Name and value arrays of different lengths are refused.
	 */
	@Test
	public void generateRefusesMismatchedArrays() {
		Exception e = assertThrows(Exception.class, () -> TemplateParser.generate("t", "${a}",
				new String[] { "a", "b" }, new String[] { "1" }));
		assertEquals("Input name/value arrays have mismatch lenghts.", e.getMessage());
	}

	/**
	 * The safer class resolver keeps a template from instantiating Execute.
	 */
	@Test
	public void generateRefusesExecute() {
		Exception e = assertThrows(Exception.class, () -> TemplateParser.generate("t",
				"${\"freemarker.template.utility.Execute\"?new()(\"echo run\")}", new String[0], new String[0]));
		assertTrue(e.getMessage(), e.getMessage().contains("not allowed"));
	}
}
