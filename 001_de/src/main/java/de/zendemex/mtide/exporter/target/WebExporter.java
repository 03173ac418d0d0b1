/*
 * Builds a UTF-8 CSS stylesheet from a template's parameter values, as mapped by a web target's
 * CSS bindings, and writes it to a file. Each binding resolves its parameter and, for array
 * parameters, selects one comma-separated element. It then emits one rule for its property or, for
 * font parameters, four rules with _style, _weight, _family and _size suffixes. I/O failures are
 * rethrown as ExporterException.
 */
package de.zendemex.mtide.exporter.target;

import de.zendemex.mtide.exporter.ExporterException;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.CSSBinding;
import de.zendemex.mtide.template.binding.Parameter;
import de.zendemex.mtide.template.binding.ParameterType;
import de.zendemex.mtide.template.binding.WebTarget;
import de.zendemex.mtide.template.util.FontDescription;
import de.zendemex.mtide.template.util.TemplateUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.logging.Logger;

public class WebExporter {
	
	private Logger log = Logger.getLogger(getClass().getName());

	public void exportWeb(Template template, WebTarget target, File file) throws ExporterException {
		StringBuffer css = new StringBuffer("@CHARSET \"UTF-8\";\n");
		
		
		for(CSSBinding binding : target.getCSSBindings()) {
			Parameter parameter = TemplateUtility.getParameter(binding.getParameter(), template);
			String val = parameter.getValue();
			
			if (parameter.isArray()) {
				String[] vals = val.split(",");
				// A value "a, b" has two elements, so index 2 logs a warning and the binding
				// produces no rule.
				if (vals.length <= binding.getIndex()) {
					log.warning("array index of css binding out of range");
					continue;
				}

				val = vals[binding.getIndex()].trim();
			}
			
			
			if (parameter.getType() == ParameterType.FONT) {
				FontDescription fd = FontDescription.parseFontDescription(val);
				css.append(binding.getSelect() + "_style {\n");
				// Semicolons are stripped from the font CSS fragment so that !important can follow
				// it before the appended semicolon.
				css.append("\t" + fd.style.css.replaceAll(";", "") + "!important;\n");
				css.append("}\n");
				
				css.append(binding.getSelect() + "_weight {\n");
				css.append("\t" + fd.weight.css.replaceAll(";", "") + "!important;\n");
				css.append("}\n");
				
				css.append(binding.getSelect() + "_family {\n");
				
				String defaults = fd.familyCSSDefaults.trim();
				// The comma is added only when defaults exist, so family Arial with defaults
				// sans-serif gives font-family: Arial,sans-serif.
				if (!defaults.isEmpty()) {
					defaults = "," + defaults;
				}
				
				css.append("\tfont-family: " + fd.family + defaults + " !important;\n");
				css.append("}\n");
				
				css.append(binding.getSelect() + "_size {\n");
				
				// The cast truncates, so a size of 12.7 becomes 12px.
				int intSize = (int) fd.size;
				css.append("\tfont-size: " + intSize + "px !important;\n");
				css.append("}\n");
				
				//TODO: allow specifying similar thing for lineheight
			} else {
				css.append(binding.getSelect() + " {\n");
				css.append("\t" + binding.getProperty() + ": " + val + " !important;\n");
				css.append("}\n");
			}
		}
		
	    try {
	    	FileOutputStream out = new FileOutputStream(file);
	    	try {
				OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
				writer.write(css.toString());
				// Closing the writer flushes its buffered characters, and the finally block still
				// closes the stream if writing throws.
				writer.close();
	    	} finally {
	    		out.close();
	    	}
	    } catch (Exception e) {
	    	throw new ExporterException(e);
	    }
	}

}
