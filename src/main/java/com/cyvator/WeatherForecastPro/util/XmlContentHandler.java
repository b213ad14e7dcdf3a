package com.cyvator.WeatherForecastPro.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler that keeps one ParsedDataSet per element with non-blank text: the element's name
 * as parent tag, its trimmed text as name, in document order.
 */
public class XmlContentHandler extends DefaultHandler {

	private final List<ParsedDataSet> parsedData = new ArrayList<ParsedDataSet>();
	private final StringBuilder text = new StringBuilder();

	public List<ParsedDataSet> getParsedData() {
		return parsedData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		if (value.length() > 0) {
			ParsedDataSet data = new ParsedDataSet();
			data.setParentTag(localName != null && localName.length() > 0 ? localName : qName);
			data.setName(value);
			parsedData.add(data);
		}
		text.setLength(0);
	}
}
