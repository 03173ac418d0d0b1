/*
 * Turns a FreeType font into a distance-field font stored as an SQLite database. Callers chain the
 * setters and then call write(). write() opens the face by path or family, narrows its characters,
 * creates four tables and stores metadata and per-character widths. It then hands each glyph to a
 * renderer whose callback stores the encoded field, and waits on the connection monitor until
 * every callback has counted. Last, it stores kerning for each ordered pair. The connection,
 * prepared statements and counter are fields shared by write(), its callback and the insert
 * helpers, so those helpers only work once write() has prepared the statements.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.core.typography.fonts.FontDesc;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype;
import de.zendemex.mtsdk.core.typography.fonts.freetype.FreetypeFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElementRenderer;
import de.zendemex.mtsdk.core.util.io.ByteBufferBackedInputStream;
import de.zendemex.mtsdk.mtos.UnicodeRange;
import de.zendemex.mtsdk.mtos.UnicodeSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class DistanceFieldFontWriter {
    private static final String JDBC_PREFIX = "jdbc:sqlite:";
    public static final String SQLITE_JDBC_DRIVER = "org.sqlite.JDBC";

    /**
     * Chosen per file and recorded as metadata. NONE uses the base compress, which returns the
     * buffer unchanged. GZIP returns a new wrapped array, or null after printing the trace if the
     * stream throws.
     */
    public static enum DataCompression {
        NONE,
        GZIP {
            protected ByteBuffer compress(ByteBuffer buffer) {
                try {
                    ByteArrayOutputStream bb = new ByteArrayOutputStream();
                    GZIPOutputStream zip = new GZIPOutputStream(bb);
                    // array() takes the whole backing array whatever the position or limit, so the
                    // buffer must be heap-backed and sized exactly to the data.
                    zip.write(buffer.array());
                    zip.close();
                    return ByteBuffer.wrap(bb.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        protected ByteBuffer compress(ByteBuffer buffer) {
            return buffer;
        }
    }

    /**
     * Handed to FontDesc when a family name is used; it answers every description lookup with
     * null.
     */
    private static MtFontProvider fontProvider = new MtFontProvider() {
        @Override
        public FontDesc getFontDescription(String family, double size, FontDesc.FontStyle fontStyle) {
            return null;
        }
    };

    /**
     * Returns each URI as given, so FontDesc resolves font locations without rewriting them.
     */
    private static MtURIResolver mtURIResolver = new MtURIResolver() {
        @Override
        public URI resolveURI(URI uri) {
            return uri;
        }
    };

    private String fontPath;
    private String fontFamily;
    private FontDesc.FontStyle fontStyle = FontDesc.FontStyle.REGULAR;
    private double fontSize = 100.0;
    private DataCompression compression = DataCompression.GZIP;
    private DistanceField.DataType dataType = DistanceField.DataType.SHORT;
    private DistanceField.DataValue dataValue = DistanceField.DataValue.ABSOLUTE;
    /**
     * Null keeps every character up to U+FFFF; otherwise only characters the set contains are
     * written.
     */
    private UnicodeSet characterFilter = null;
    /**
     * If still null when write() runs, it is set to the face's family name plus ".dff".
     */
    private String outputFile;

    private Connection connection;
    private PreparedStatement insertCharacterStatement;
    private PreparedStatement insertDataStatement;
    private PreparedStatement insertKerningStatement;
    private PreparedStatement insertMetaData;
    /**
     * Number of render callbacks done; it is reset, changed and read only under the connection's
     * monitor.
     */
    private int finished;

    public DistanceFieldFontWriter setFontPath(String path) {
        this.fontPath = path;
        return this;
    }

    public DistanceFieldFontWriter setFontFamily(String family) {
        this.fontFamily = family;
        return this;
    }

    public DistanceFieldFontWriter setFontStyle(FontDesc.FontStyle style) {
        this.fontStyle = style;
        return this;
    }

    public DistanceFieldFontWriter setFontSize(double size) {
        this.fontSize = size;
        return this;
    }

    public DistanceFieldFontWriter setCompression(DataCompression value) {
        this.compression = value;
        return this;
    }

    public DistanceFieldFontWriter setDataType(DistanceField.DataType type) {
        this.dataType = type;
        return this;
    }

    public DistanceFieldFontWriter setDataValue(DistanceField.DataValue value) {
        this.dataValue = value;
        return this;
    }

    public DistanceFieldFontWriter setCharacterFilter(UnicodeSet filter) {
        this.characterFilter = filter;
        return this;
    }

    public DistanceFieldFontWriter setOutputFile(String file) {
        this.outputFile = file;
        return this;
    }


    public void write() {
        // At least one source is required; when both are set, the path wins and the family is
        // ignored.
        if (fontPath == null && fontFamily == null) {
            throw new IllegalArgumentException("You must provide either a font family name or font path");
        }

        FreetypeFactory fontFactory;
        if (fontPath == null) {
            FontDesc fontDesc = new FontDesc(fontFamily, fontStyle, fontSize, fontProvider, mtURIResolver);
            // The family route takes the FreeType path and face slot that FontDesc yields; the
            // path route always opens slot 0.
            fontFactory = new FreetypeFactory(fontDesc.freetypePath, fontDesc.freetypeSlot, fontDesc.fontSize);
        } else {
            fontFactory = new FreetypeFactory(fontPath, 0, fontSize);
        }

        Freetype ft = fontFactory.acquire();

        if(outputFile == null) {
            // For example, a face whose family name is Calibri is written to Calibri.dff in the
            // working directory.
            outputFile = ft.getFamilyName() + ".dff";
        }

        long[] charsInFont = ft.getCharacters();

        // apply character filter; codes above U+FFFF fit no char and are left out
        if(charsInFont != null){
            int filteredCharCount = 0;
            for(long c : charsInFont){
                if(c <= Character.MAX_VALUE && (characterFilter == null || characterFilter.contains((char) c))){
                    filteredCharCount++;
                }
            }

            // A copy is made only when something was dropped; for example, 300 font characters of
            // which 256 pass give a new 256-entry array.
            if(filteredCharCount != charsInFont.length){
                long[] filteredCharacters = new long[filteredCharCount];
                int idx = 0;
                for(long c : charsInFont){
                    if(c <= Character.MAX_VALUE && (characterFilter == null || characterFilter.contains((char) c))){
                        filteredCharacters[idx++] = c;
                    }
                }

                charsInFont = filteredCharacters;
            }
        }

        final long[] chars = charsInFont;

        // If the face reports no characters, no file is created, but the face is still released
        // below.
        if(chars != null) {
            try {
                System.out.println("Writing " + outputFile);
                Class.forName(SQLITE_JDBC_DRIVER);
                // SQLite creates the file on connect; if it already holds these tables, CREATE
                // TABLE fails and the exception path runs.
                connection = DriverManager.getConnection(JDBC_PREFIX + outputFile);
                // Reset before any renderer starts, so the wait loop counts only this run's
                // callbacks.
                finished = 0;
                connection.createStatement().execute("CREATE TABLE metadata (key varchar(64) PRIMARY KEY, value varchar(255));");
                connection.createStatement().execute("CREATE TABLE characters (c CHARACTER(1) PRIMARY KEY, width FLOAT);");
                connection.createStatement().execute("CREATE TABLE data (c CHARACTER(1) PRIMARY KEY, atlasWidth FLOAT, atlasHeight FLOAT, glyphWidth FLOAT, glyphHeight FLOAT, glyphOffX FLOAT, glyphOffY FLOAT, advanceX FLOAT, advanceY FLOAT, data BLOB);");
                connection.createStatement().execute("CREATE TABLE kerning (lc CHARACTER(1), rc CHARACTER(1), kernX FLOAT, kernY FLOAT, PRIMARY KEY(lc, rc));");
                insertMetaData = connection.prepareStatement("INSERT INTO metadata(key, value) VALUES(?, ?)");
                insertCharacterStatement = connection.prepareStatement("INSERT INTO characters(c, width) VALUES(?, ?)");
                insertDataStatement = connection.prepareStatement("INSERT INTO data(c, atlasWidth, atlasHeight, glyphWidth, glyphHeight, glyphOffX, glyphOffY, advanceX, advanceY, data) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                insertKerningStatement = connection.prepareStatement("INSERT INTO kerning(lc, rc, kernX, kernY) VALUES(?, ?, ?, ?)");

                insertMetadata("font-family", ft.getFamilyName());
                insertMetadata("font-style", ft.getStyleName());
                insertMetadata("charcount", String.valueOf(chars.length));
                insertMetadata("fontsize", String.valueOf(fontSize));
                insertMetadata("ascender", String.valueOf(ft.getAscender()));
                insertMetadata("descender", String.valueOf(ft.getDescender()));
                insertMetadata("height", String.valueOf(ft.getHeight()));
                insertMetadata("lineheight", String.valueOf(ft.getLineHeight()));
                insertMetadata("underline-position", String.valueOf(ft.getUnderlinePosition()));
                insertMetadata("underline-thickness", String.valueOf(ft.getUnderlineThickness()));
                insertMetadata("df-compression", compression.name().toLowerCase(Locale.ENGLISH));
                insertMetadata("df-datatype", dataType.name().toLowerCase(Locale.ENGLISH));
                insertMetadata("df-datavalue", dataValue.name().toLowerCase(Locale.ENGLISH));

                System.out.println("Found " + chars.length + " characters int source file");

                System.out.println("Reading characters...");

                // at 1.0 scale
                ft.setTransform(64 * 1024, 0, 0, 64 * 1024, 0, 0);
                // Each width is measured with the unit transform just set.
                for(int i = 0; i < chars.length; i++) {
                    char c = (char) chars[i];
                    insertCharacter(ft, c);
                }

                System.out.println("Rendering characters...");

                for(int i = 0; i < chars.length; i++) {
                    final char c = (char) chars[i];
                    // Each glyph gets its own renderer. The callback takes the connection monitor
                    // so inserts and counter updates never interleave, and notifyAll wakes the
                    // wait loop.
                    fontFactory.createAtlasElementRenderer(new AtlasElement(c)).render(new AtlasElementRenderer.AtlasElementRendererListener() {
                        @Override
                        public void onRenderingFinished(final AtlasElementRenderer atlasElementRenderer) {
                            synchronized (connection) {
                                try {
                                    insertData(atlasElementRenderer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Counted even when insertData threw, so a failed glyph still lets
                                // the wait loop finish.
                                finished++;
                                System.out.println(finished+ "/" + chars.length);

                                connection.notifyAll();
                            }
                        }
                    });
                }

                synchronized (connection) {
                    // Rechecked after each wake-up, so the loop leaves only once every character
                    // has reported back.
                    while (finished < chars.length) {
                        connection.wait();
                    }
                }

                System.out.println("Brute forcing kerning");
                // Sets the unit transform again before any kerning is queried.
                ft.setTransform(64 * 1024, 0, 0, 64 * 1024, 0, 0);
                int[] kern = new int[2];
                int kernCount = 0;
                // All ordered pairs are tried, including a character with itself; 256 characters
                // mean 65,536 getKerning calls.
                for(int i = 0; i < chars.length; i++) {
                    char lc = (char) chars[i];
                    System.out.println("Kerning: " + i + "/" + chars.length);
                    for (int j = 0; j < chars.length; j++) {
                        char rc = (char) chars[j];
                        // A pair is stored only when the lookup succeeds and at least one
                        // component is nonzero.
                        if(ft.getKerning(lc, rc, kern) && !(kern[0] == 0 && kern[1] == 0)) {
                            insertKerningStatement.setString(1, String.valueOf(lc));
                            insertKerningStatement.setString(2, String.valueOf(rc));
                            // Kerning comes in 1/64 units; dividing by 64 gives whole units, so
                            // -128 is stored as -2.0.
                            insertKerningStatement.setFloat(3, kern[0] / 64f);
                            insertKerningStatement.setFloat(4, kern[1] / 64f);
                            insertKerningStatement.execute();
                            kernCount++;
                        }
                    }
                }

                // Ratio of stored pairs to all tried pairs; for example, 655 pairs over 256
                // characters print about 0.01.
                System.out.println("Kerning Pairs: " + kernCount + " (" + ((float)kernCount)/(chars.length * chars.length) + "%)");

                insertMetaData.close();
                insertCharacterStatement.close();
                insertDataStatement.close();
                connection.close();

                System.out.println("#################");
                System.out.println("Successfully wrote distance field font!");
                System.out.println("#################");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the database is closed even when a statement
                // threw.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Balances the acquire above on every path that reaches here, including the no-characters
        // case.
        fontFactory.release(ft);
        ft = null;
    }

    /**
     * The width is the horizontal pitch of the one-character string under the transform set before
     * the loop.
     */
    private void insertCharacter(Freetype ft, char c) throws SQLException {
        insertCharacterStatement.setString(1, String.valueOf(c));
        insertCharacterStatement.setFloat(2, (float) ft.horizontalPitch(String.valueOf(c)));
        insertCharacterStatement.execute();
    }

    private void insertMetadata(String key, String value) throws SQLException {
        insertMetaData.setString(1, key);
        insertMetaData.setString(2, value);
        insertMetaData.execute();
    }

    /**
     * Encodes the renderer's short samples into the chosen data type and value mode, compresses
     * them and stores one data row for its character. It is only called from the render callback
     * while the connection monitor is held.
     */
    private void insertData(AtlasElementRenderer atlasElementRenderer) throws SQLException, IOException {
        AtlasElement atlasElement = atlasElementRenderer.getAtlasElement();
        ShortBuffer distanceField = atlasElementRenderer.getDistanceField();

        ByteBuffer buffer = DistanceField.write( distanceField, atlasElementRenderer.getDistanceFieldWidth(), atlasElementRenderer.getDistanceFieldHeight(), dataType, dataValue );
        // DistanceField.write advanced the source buffer; rewinding puts both buffers back at
        // position zero before the bytes are compressed and streamed.
        distanceField.rewind();
        buffer.rewind();

        insertDataStatement.setString(1, String.valueOf(atlasElementRenderer.getCharacter()));
        insertDataStatement.setFloat(2, atlasElement.getAtlasWidth());
        insertDataStatement.setFloat(3, atlasElement.getAtlasHeight());
        insertDataStatement.setFloat(4, (float) atlasElement.getGlyphWidth());
        insertDataStatement.setFloat(5, (float) atlasElement.getGlyphHeight());
        insertDataStatement.setFloat(6, (float) atlasElement.getGlyphOffX());
        insertDataStatement.setFloat(7, (float) atlasElement.getGlyphOffY());
        insertDataStatement.setFloat(8, (float) atlasElement.getAdvanceX());
        insertDataStatement.setFloat(9, (float) atlasElement.getAdvanceY());
        buffer = compression.compress(buffer);
        // The blob length is the capacity: for GZIP that is the compressed array length, and for
        // NONE the whole encoded buffer.
        insertDataStatement.setBinaryStream(10, new ByteBufferBackedInputStream(buffer), buffer.capacity());

        insertDataStatement.execute();
    }

    /**
     * Sample run: family Calibri, characters U+0000 to U+00FF, GZIP-compressed byte fields in
     * relative mode, written to test.dff.
     */
    public static void main(String[] args) throws FontException {
        UnicodeRange range = new UnicodeRange();
        range.setFrom(0x0000);
        range.setTo(0x00FF);
        new DistanceFieldFontWriter()
            .setFontFamily("Calibri")
            .setCompression(DataCompression.GZIP)
            .setDataType(DistanceField.DataType.BYTE)
            .setDataValue(DistanceField.DataValue.RELATIVE)
            .setCharacterFilter(range)
            .setOutputFile("test.dff")
            .write();
    }
}
