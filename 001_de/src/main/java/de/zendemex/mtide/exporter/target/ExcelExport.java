/*
 * Turns a DOM table tree into an in-memory XLSX workbook. The constructor creates the workbook and
 * its two cell styles, and nothing is built until getByteArrayOfFile is first called, which runs
 * createFile once and caches the bytes in out. createWorkbook looks only at the root's first
 * child: a "table" element becomes one sheet, and otherwise each of its children becomes a sheet.
 * createSheet copies rows and cells, merges rowspan cells and sizes columns; getTextContent and
 * addHyperlink fill in each cell's text and link.
 */
package de.zendemex.mtide.exporter.target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExcelExport{

	private static final Logger log = Logger.getLogger(ExcelExport.class.getName());
	
	private static final String TABLE_HEADER_ELEMENT_NAME = "th";
	private static final String ROWSPAN_ATTRIBUTE_NAME = "rowspan";
    private static final String HYPERLINT_ATTRIBUTE_NAME = "href";
    
    private static final String URL_PREFIX = "http://";
    
    /**
     * Whitespace is allowed inside the tags, so "<br>", "<br/>" and "< br / >" all match.
     */
    private static final String LINE_BREAK_REGEXP = "<\\s*br\\s*/?\\s*>";
    private static final String PARAGRAPH_END_REGEXP = "<\\s*/\\s*p\\s*>";
    private static final String PARAGRAPH_START_REGEXP = "<\\s*p\\s*>";
	
	// 50 characters fit max size
	private static final int MAX_COLUMN_WIDTH = 256*50; 
		
	private Node root;
	private String name;
	private Workbook workbook;
	/**
	 * Stays null until the first export, which marks whether the workbook has already been
	 * written.
	 */
	private ByteArrayOutputStream out;
	
	private CellStyle cellStyle;
	private CellStyle headStyle;
	
	
	public ExcelExport(Node root, String name){
		this.root = root;
		this.name = name;
		this.workbook = new XSSFWorkbook();
		initStyles();
	}
	
	/**
	 * Create style for working with cells
	 */
	private void initStyles(){
		this.cellStyle = this.workbook.createCellStyle();
		this.cellStyle.setAlignment(CellStyle.ALIGN_LEFT); // align left horizontally
		this.cellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		this.cellStyle.setWrapText(true);
	
		this.headStyle = this.workbook.createCellStyle();
		// The header style copies left and top alignment and wrapping from the body style, and
		// differs only in its bold font.
		this.headStyle.cloneStyleFrom(this.cellStyle);
		Font bold = this.workbook.createFont();
		bold.setBoldweight(Font.BOLDWEIGHT_BOLD);
		this.headStyle.setFont(bold);
	}
	
	/**
	 * After this method stream can be accessed via getByteArrayOfFile()
	 * @throws IOException
	 */
	private void createFile() throws IOException{
		createWorkbook();
		
		out = new ByteArrayOutputStream();
		workbook.write(out);
		// The workbook is closed after writing, so createFile must run only once; the null check
		// in getByteArrayOfFile makes sure of that.
		workbook.close();
	}
	
	
	private void createWorkbook(){
		Node first = this.root.getChildNodes().item(0);
		if (null == first) {
            log.severe("no content for exporting: " + this.name);
            return;
        }
		
		if(first.getNodeName().equals("table")){
			createSheet(first, this.name);
		} else {
			// Sheets are named after the export name plus the child's index, e.g. "report0",
			// "report1", unless a "name" attribute overrides it in createSheet.
			NodeList tables = first.getChildNodes();
			for(int i = 0; i < tables.getLength(); ++i)
				createSheet(tables.item(i), this.name + i);
		}
	}
	
	private void createSheet(Node table, String name){
		String sheetName = name;
		Node sheetNameAttr = table.getAttributes().getNamedItem("name");
		if (null != sheetNameAttr) {
            sheetName = sheetNameAttr.getNodeValue();
        }
		
		Sheet sheet = this.workbook.createSheet(sheetName);
		
		NodeList tableRowsIn = table.getChildNodes();
		Node firstRow = tableRowsIn.item(0);
		if(null == firstRow){
			log.severe("no first row for exporting: " + name);
            return;
		}
		
		// The first row's child count fixes the number of columns, so extra cells in later rows
		// are never read.
		int nbOfColumns = firstRow.getChildNodes().getLength();
		
		/*
		 * Table stored in XML has cells with merge property.
		 * POI doesn't support automatic merging of cells, instead it has a class CellRangeAddress used for merging.
		 * One of the constructors of CellRangeAddress class creates CellRangeAddress for one column and many rows.
		 */
		HashMap<Integer, Integer> gaps = new HashMap<Integer, Integer>();
		/*
		 *  HelperSet<ColumnId, RowsLeft>
		 *  handles filling gaps while processing merged cells
		 *  (when beginning row has spanned many lines, and then it covers lines in rows below
		 */
		
		for(int rowIndex = 0; rowIndex < tableRowsIn.getLength(); ++rowIndex){
			Node rowIn = tableRowsIn.item(rowIndex);
			if(null == rowIn){
				log.severe("to few rows found (" + rowIndex + ") for exporting: " + name);
	            return;
			}
			
			Row row = sheet.createRow(rowIndex);
			
			for(int columnIndex = 0, childIndex = 0; columnIndex < nbOfColumns; ++columnIndex, ++childIndex){
				// Skips columns still covered by a rowspan from an earlier row and counts down
				// their remaining rows; null marks the column as free again. Example: rowspan="3"
				// in column 1 stores 2, then rows below store 1 and then null. Only columnIndex
				// advances here, not childIndex, so the next input cell moves to the next free
				// column.
				while(null != gaps.get(columnIndex)){
					int rowsLeft = gaps.get(columnIndex) - 1;
					gaps.put(columnIndex, (0 == rowsLeft) ? null : rowsLeft);
					++columnIndex;
				}
				Node cellIn = rowIn.getChildNodes().item(childIndex);
				
				if(null != cellIn) {
					Node rowspan = cellIn.getAttributes().getNamedItem(ROWSPAN_ATTRIBUTE_NAME);
					if(null != rowspan){
						// A non-numeric value makes parseInt throw NumberFormatException; a span
						// of 1 or less adds no merge.
						int span = Integer.parseInt(rowspan.getTextContent());
						if (span > 1) {
							gaps.put(columnIndex, span - 1);
							// One-column region, e.g. span 3 at row 2 merges rows 2 to 4.
							sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + span - 1, columnIndex, columnIndex));
						}
					}
					String value = getTextContent(cellIn);
					Cell cell = row.createCell(columnIndex);
					cell.setCellValue(value);
					// Both names are checked so that "th" is found whether or not the DOM was
					// parsed namespace-aware (getLocalName is null otherwise).
					if(TABLE_HEADER_ELEMENT_NAME.equals(cellIn.getLocalName()) || TABLE_HEADER_ELEMENT_NAME.equals(cellIn.getNodeName())){
						cell.setCellStyle(this.headStyle);
					} else {
						cell.setCellStyle(this.cellStyle);
					}
					addHyperlink(cellIn, cell);
				}
			}
		}
		
		for(int i = 0; i < nbOfColumns; ++i)
		{
			// The true argument makes merged cells count when sizing. Widths are in 1/256 of a
			// character, so the cap is 50 characters.
			sheet.autoSizeColumn(i, true);
			if(sheet.getColumnWidth(i) > MAX_COLUMN_WIDTH)
				sheet.setColumnWidth(i, MAX_COLUMN_WIDTH);
		}
	}
	
	private String getTextContent(Node cellIn){
		String content = cellIn.getTextContent();
		
		// Entities are unescaped first, so escaped tags also become line breaks: "a&lt;br/&gt;b"
		// gives "a\r\nb".
		content = StringEscapeUtils.unescapeHtml4(content);
		// Paragraph starts are dropped, while paragraph ends and line breaks both become CRLF, so
		// "<p>a</p><p>b</p>" gives "a\r\nb\r\n".
		content = content.replaceAll(PARAGRAPH_START_REGEXP, "");
		content = content.replaceAll(PARAGRAPH_END_REGEXP, "\r\n");
		content = content.replaceAll(LINE_BREAK_REGEXP, "\r\n");
		return content;
	}
	
	private void addHyperlink(Node cellIn, Cell cell){
		if (0 == cellIn.getChildNodes().getLength() || cellIn.getChildNodes().item(0).getNodeType() != Node.ELEMENT_NODE) {
            // only the first child element is checked for a link
            return;
        }
		
		Node addressNode = cellIn.getChildNodes().item(0).getAttributes().getNamedItem(HYPERLINT_ATTRIBUTE_NAME);
		if(null == addressNode){
			return;
		}
		String address = addressNode.getTextContent();
		int type = (address.startsWith(URL_PREFIX) || address.startsWith("https://")) ? Hyperlink.LINK_URL : Hyperlink.LINK_FILE;
		Hyperlink hyperlink = this.workbook.getCreationHelper().createHyperlink(type); 
		hyperlink.setAddress(address);
		cell.setHyperlink(hyperlink);
	}
	
	
	
	/**
	 * Repeated calls return the cached bytes without building the workbook again.
	 */
	public byte[] getByteArrayOfFile() throws IOException{
		if(null == out){
			createFile();
		}
		return out.toByteArray();	
	}
}
