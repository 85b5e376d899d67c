package com.fentelio.onebss.notification.gateway;

import freemarker.core.Environment;
import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TemplateParser implements Serializable {
	private static final long serialVersionUID = 5134950657619405454L;

	/**
	 * Renders a FreeMarker template after unescaping "&amp;lt;" and "&amp;gt;" in
	 * its text, with each variable name bound to the value at the same index.
	 * 
	 * @param templateName Name of the template
	 * @param templateText Text of the template, containing the variables to be
	 *                     replaced (e.g. ${name})
	 * @param varName      Names of the variables inside the template
	 * @param varValue     Values to put in place of the variables above
	 * @return the rendered template text
	 * @throws Exception if the name/value arrays differ in length or the template
	 *                   cannot be parsed or processed
	 */
	public static String generate(String templateName, String templateText, String[] varName, String[] varValue)
			throws Exception {
		try {
			// Escaped brackets are restored before parsing, so FreeMarker tags such as <#if> that
			// arrive HTML-escaped are parsed as tags rather than printed.
			templateText = templateText.replaceAll("&lt;", "<");
			templateText = templateText.replaceAll("&gt;", ">");

			if (varName.length != varValue.length) {
				throw new Exception("Input name/value arrays have mismatch lenghts.");
			}

			// If a name repeats, the later value wins. Every variable is bound as a string.
			HashMap<String, String> vars = new HashMap<>();
			for (int i = 0; i < varName.length; i++) {
				vars.put(varName[i], varValue[i]);
			}

			// reader over the template text, writer for the rendered output
			StringReader strR = new StringReader(templateText);
			StringWriter strW = new StringWriter();

			// Each call builds its own Configuration, so the settings below apply only to this
			// template.
			Template tmpl = new Template(templateName, strR, new Configuration(Configuration.VERSION_2_3_26));

			// Setting default encoding to UTF-8
			tmpl.getConfiguration().setDefaultEncoding("UTF-8");
			// The "safer" resolver stops ?new in template text from creating arbitrary classes. It
			// must be set before processing starts.
			tmpl.getConfiguration().setNewBuiltinClassResolver(TemplateClassResolver.SAFER_RESOLVER);

			Environment env = tmpl.createProcessingEnvironment(vars, strW);
			env.process();

			return strW.toString();
		} catch (Exception e) {
			throw e;
		}
	}



	public static void main(String[] args) throws Exception {
		JSONParser parser = new JSONParser();

		JSONObject jsonObject = (JSONObject) parser.parse(args[0]);

		String name = (String) jsonObject.get("name");
		String text = (String) jsonObject.get("text");
		JSONArray names = (JSONArray) jsonObject.get("varNames");
		JSONArray values = (JSONArray) jsonObject.get("varValues");

		System.out.println(generate(name, text, toStringArray(names), toStringArray(values)));

	}



	/**
	 * A null array gives null. Elements are converted with toString(), so the JSON number 5
	 * becomes "5".
	 */
	public static String[] toStringArray(JSONArray array) {
		if (array == null)
			return null;

		String[] arr = new String[array.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = array.get(i).toString();
		}
		return arr;
	}

}
