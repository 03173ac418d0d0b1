/*
 * Builds the XML text of a template's translation list in a StringBuilder, then writes it to a
 * file as UTF-8. Keys and translated values pass through escape so that markup characters in them
 * end up as entities.
 */
package de.zendemex.mtide.exporter.target;

import de.zendemex.mtide.exporter.ExporterException;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.Translation;
import de.zendemex.mtide.template.binding.TranslationEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.logging.Logger;

public class TranslationsExporter {
	
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Export the translation list of a template as an XML document.
	 * @param template the template whose translations should be exported
	 * @param file file to write the translations to, may not exist
	 * @throws ExporterException if the document could not be stored
	 */
	public void exportTranslations(Template template, File file)
	  throws ExporterException
	{
		log.info("exporting translations for template "+template.getDescription().getName());
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// With no translation list the document is just an empty root element, so the file is
		// still well-formed XML.
		if(template.getTranslationList() == null) {
			sb.append("<TranslationList/>\n");
		} else {
			sb.append("<TranslationList>\n");
			for(TranslationEntry e : template.getTranslationList().getEntries()) {
				List<Translation> tList = e.getTranslations();
				// An entry with no translations becomes a self-closing element, e.g. <Entry
				// key="a"/>.
				if(tList.isEmpty()) {
					sb.append("\t<Entry key=\""+escape(e.getKey())+"\"/>\n");
				} else {
					sb.append("\t<Entry key=\""+escape(e.getKey())+"\">\n");
					for(Translation t : tList) {
						sb.append("\t\t<Translation lang=\""+t.getLang()+"\">"+
						  escape(t.getValue())+"</Translation>\n");
					}
					sb.append("\t</Entry>\n");
				}
			}
			sb.append("</TranslationList>\n");
		}
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				OutputStreamWriter fw = new OutputStreamWriter(out, "UTF-8");
				fw.write(sb.toString());
				// Closing the writer flushes its buffered characters before the stream itself is
				// closed in the finally block. Any failure is wrapped in an ExporterException.
				fw.close();
			} finally {
				out.close();
			}
		} catch(Throwable t) {
			throw new ExporterException(t);
		}
	}

	private static String escape(String s) {
		if(s == null) {
			return null;
		}
		// The ampersand is replaced first, so "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		  .replace("\"", "&quot;").replace("'", "&apos;");
	}
	

}
