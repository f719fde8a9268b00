package ru.fenneren.vast3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entity encoding of text values. htmlentities encodes &amp; &lt; &gt; and &quot;;
 * unhtmlentities decodes those, &amp;apos; &amp;nbsp; and numeric references in one pass, and
 * leaves any other '&amp;' as it is (so "a=1&amp;b=2" in a URL survives).
 */
public class HTMLEntities {

	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|amp|lt|gt|quot|apos|nbsp);");

	public static String htmlentities(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String unhtmlentities(String str) {
		Matcher m = ENTITY.matcher(str);
		StringBuffer sb = new StringBuffer(str.length());
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.equals("amp")) value = "&";
			else if (name.equals("lt")) value = "<";
			else if (name.equals("gt")) value = ">";
			else if (name.equals("quot")) value = "\"";
			else if (name.equals("apos")) value = "'";
			else if (name.equals("nbsp")) value = "\u00a0";
			else if (name.charAt(1) == 'x' || name.charAt(1) == 'X') value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			else value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
