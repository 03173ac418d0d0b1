/*
 * Builds a distance-field font file as an SQLite database from one Freetype face, found either by
 * font path or by family and style. The chained setters only store options; write() does all the
 * work in order: filter the face's characters, create four tables, store font metadata, store
 * per-character widths, render and store a distance-field blob per character, then try every
 * character pair for kerning. Render callbacks and write() share the connection (also used as the
 * lock), the prepared statements and the finished counter.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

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

/**
 * One instance holds its options across calls, so a second write() reuses any output file name the
 * first call derived. It would also hit the existing tables, and that CREATE TABLE error is caught
 * and printed.
 */
public class DistanceFieldFontWriter {

    public static final String SQLITE_JDBC_DRIVER = "org.sqlite.JDBC";
    /**
     * Prefixed to the output path to form the JDBC URL, so "test.dff" opens
     * "jdbc:sqlite:test.dff".
     */
    private static final String JDBC_PREFIX = "jdbc:sqlite:";

    /**
     * Applied to each glyph blob in insertData; its lowercased name, such as "gzip", is stored
     * under df-compression.
     */
    public enum DataCompression {

        /**
         * Uses the default compress below, so the blob is stored as DistanceField.write produced
         * it.
         */
        NONE,

        GZIP {

            @Override
            protected ByteBuffer compress(ByteBuffer buffer) {

                try {
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    GZIPOutputStream zipStream = new GZIPOutputStream(dataStream);
                    // Writes the entire backing array, so the buffer must be array-backed; its
                    // position and limit are not consulted.
                    zipStream.write(buffer.array());
                    // Closing finishes the gzip stream and writes its trailer before the bytes are
                    // collected.
                    zipStream.close();

                    return ByteBuffer.wrap(dataStream.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null result makes insertData throw when it reads the capacity, and the render
                // callback then marks the run as failed.
                return null;
            }

        };

        protected ByteBuffer compress(ByteBuffer buffer) {
            return buffer;
        }
    }

    /**
     * tempory font provider for fallback
     */
    private static MtFontProvider fontProvider = new MtFontProvider() {

        // Always returns null; it is only handed to FontDesc when a family is set and no path is
        // given.
        @Override
        public FontDesc getFontDescription(String family, double size, FontDesc.FontStyle fontStyle) {
            return null;
        }
    };

    /**
     * tempory uri resolver for fallback
     */
    private static MtURIResolver mtURIResolver = new MtURIResolver() {

        // Returns the URI unchanged.
        @Override
        public URI resolveURI(URI uri) {
            return uri;
        }
    };

    /**
     * Prepared once per write() and used by the helper methods and by the render callbacks.
     */
    private PreparedStatement insertMetaData;
    private PreparedStatement insertCharacterStatement;
    private PreparedStatement insertDataStatement;
    private PreparedStatement insertKerningStatement;
    /**
     * Doubles as the monitor that render callbacks notify and write() waits on.
     */
    private Connection connection;
    /**
     * Number of render callbacks that have run, read and written only while holding the connection
     * monitor.
     */
    private int finished;
    private String fontPath;
    private String fontFamily;
    private FontDesc.FontStyle fontStyle = FontDesc.FontStyle.REGULAR;
    private double fontSize = 100.0;
    private DataCompression compression = DataCompression.GZIP;
    private DistanceField.DataType dataType = DistanceField.DataType.SHORT;
    private DistanceField.DataValue dataValue = DistanceField.DataValue.ABSOLUTE;
    /**
     * Null keeps every character up to U+FFFF; otherwise a character must also be in this set.
     */
    private UnicodeSet characterFilter = null;
    /**
     * Null until set, in which case write() derives it from the face's family name.
     */
    private String outputFile;

    /**
     * Each setter stores its value and returns this for chaining; nothing is checked until
     * write().
     */
    public DistanceFieldFontWriter setFontPath(String path) {
        fontPath = path;
        return this;
    }

    public DistanceFieldFontWriter setFontFamily(String family) {
        fontFamily = family;
        return this;
    }

    public DistanceFieldFontWriter setFontStyle(FontDesc.FontStyle style) {
        fontStyle = style;
        return this;
    }

    public DistanceFieldFontWriter setFontSize(double size) {
        fontSize = size;
        return this;
    }

    public DistanceFieldFontWriter setCompression(DataCompression newCompression) {
        compression = newCompression;
        return this;
    }

    public DistanceFieldFontWriter setDataType(DistanceField.DataType type) {
        dataType = type;
        return this;
    }

    public DistanceFieldFontWriter setDataValue(DistanceField.DataValue value) {
        dataValue = value;
        return this;
    }

    public DistanceFieldFontWriter setCharacterFilter(UnicodeSet filter) {
        characterFilter = filter;
        return this;
    }

    public DistanceFieldFontWriter setOutputFile(String file) {
        outputFile = file;
        return this;
    }

    /**
     * Only the missing-font check throws to the caller; errors in the database phase are printed
     * and write() returns normally, so a caller cannot tell success from its return.
     */
    public void write() {

        // When both are set, the path wins because only a null path selects the family branch.
        if (fontPath == null && fontFamily == null) {
            throw new IllegalArgumentException("You must provide either a font family name or font path");
        }

        FreetypeFactory fontFactory;
        if (fontPath == null) {
            // fontFamily is not null, use it together with fontStyle
            FontDesc fontDesc = new FontDesc(fontFamily, fontStyle, fontSize, fontProvider, mtURIResolver);
            fontFactory = new FreetypeFactory(fontDesc.freetypePath, fontDesc.freetypeSlot, fontDesc.fontSize);
        } else {
            // fontPath is not null, use it
            fontFactory = new FreetypeFactory(fontPath, 0, fontSize);
        }

        // The face acquired here is handed back with release() after the database work.
        Freetype ft = fontFactory.acquire();

        // fallback add .dff extension
        if (outputFile == null) {
            // For example, a face whose family name is "Sans" yields "Sans.dff" in the working
            // directory.
            outputFile = ft.getFamilyName() + ".dff";
        }

        // get all characters from font; codes above U+FFFF fit no char and are left out
        long[] charsInFont = ft.getCharacters();
        // If the face reports no characters, nothing is written and the face is only released.
        if (charsInFont != null) {

            // Two passes, count then copy, so the filtered array is sized exactly; with 300 codes
            // of which 200 pass, the new array holds 200.
            int filteredCharCount = 0;
            for (long codePoint : charsInFont) {
                // The U+FFFF bound is tested before the cast, so the filter never sees a code
                // point truncated to 16 bits.
                if (codePoint <= Character.MAX_VALUE && (characterFilter == null || characterFilter.contains((char) codePoint))) {
                    filteredCharCount++;
                }
            }

            // only create new array when needed
            if (filteredCharCount != charsInFont.length) {
                long[] filteredCharacters = new long[filteredCharCount];
                int idx = 0;

                for (long codePoint : charsInFont) {
                    if (codePoint <= Character.MAX_VALUE && (characterFilter == null || characterFilter.contains((char) codePoint))) {
                        filteredCharacters[idx++] = codePoint;
                    }
                }

                charsInFont = filteredCharacters;
            }
        }

        // A final copy so the anonymous render listener can read the array and its length.
        final long[] chars = charsInFont;

        if (chars != null) {
            try {
                System.out.println("Writing " + outputFile);
                // Loads the SQLite JDBC driver class before DriverManager is asked for a
                // connection.
                Class.forName(SQLITE_JDBC_DRIVER);
                connection = DriverManager.getConnection(JDBC_PREFIX + outputFile);
                // Reset because the field outlives a single write() call.
                finished = 0; // reset number of finished characters

                // Every per-character table is keyed by a one-character string; kerning is keyed
                // by the (left, right) pair.
                connection.createStatement().execute("CREATE TABLE metadata (key varchar(64) PRIMARY KEY, value varchar(255));");
                connection.createStatement().execute("CREATE TABLE characters (c CHARACTER(1) PRIMARY KEY, width FLOAT);");
                connection.createStatement().execute("CREATE TABLE data (c CHARACTER(1) PRIMARY KEY, atlasWidth FLOAT, atlasHeight FLOAT, glyphWidth FLOAT, glyphHeight FLOAT, glyphOffX FLOAT, glyphOffY FLOAT, advanceX FLOAT, advanceY FLOAT, data BLOB);");
                connection.createStatement().execute("CREATE TABLE kerning (lc CHARACTER(1), rc CHARACTER(1), kernX FLOAT, kernY FLOAT, PRIMARY KEY(lc, rc));");

                insertMetaData = connection.prepareStatement("INSERT INTO metadata(key, value) VALUES(?, ?)");
                insertCharacterStatement = connection.prepareStatement("INSERT INTO characters(c, width) VALUES(?, ?)");
                insertDataStatement = connection.prepareStatement("INSERT INTO data(c, atlasWidth, atlasHeight, glyphWidth, glyphHeight, glyphOffX, glyphOffY, advanceX, advanceY, data) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                insertKerningStatement = connection.prepareStatement("INSERT INTO kerning(lc, rc, kernX, kernY) VALUES(?, ?, ?, ?)");

                // write metadata
                insertMetadata("font-family", ft.getFamilyName());
                insertMetadata("font-style", ft.getStyleName());
                // The count after filtering, which matches the number of rows the characters table
                // gets.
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

                // 0x10000 is 1.0 in Freetype's 16.16 fixed-point matrix format, so this sets an
                // identity matrix with no offset before widths are measured.
                ft.setTransform(0x10000L, 0L, 0L, 0x10000L, 0L, 0L);

                // iterate over chars and write them into the sqlite db
                for (int i = 0; i < chars.length; i++) {
                    char c = (char) chars[i];
                    insertCharacter(ft, c);
                }

                // iterate over chars and generate distance fields
                System.out.println("Rendering characters...");
                // An array so the anonymous listener can set it; it is read only after all
                // callbacks have been counted.
                final boolean[] renderFailed = {false};
                for (int i = 0; i < chars.length; i++) {
                    char c = (char) chars[i];
                    // Whichever thread runs the callback, holding the connection monitor
                    // serializes use of insertDataStatement and the finished counter.
                    fontFactory.createAtlasElementRenderer(new AtlasElement(c)).render(new AtlasElementRenderer.AtlasElementRendererListener() {

                        @Override
                        public void onRenderingFinished(AtlasElementRenderer atlasElementRenderer) {

                            synchronized (connection) {

                                try {
                                    insertData(atlasElementRenderer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure still counts as finished below, so the wait loop
                                    // in write() can end.
                                    renderFailed[0] = true;
                                }

                                finished++;
                                System.out.println(finished + "/" + chars.length);
                                // Wakes the thread waiting in write() so it rechecks the count.
                                connection.notifyAll();
                            }
                        }
                    });
                }

                // wait until all characters have been rendered
                synchronized (connection) {
                    // Loops because a wake-up only means some callback ran; it exits once every
                    // character has been counted.
                    while (finished < chars.length) {
                        connection.wait();
                    }
                    if (renderFailed[0]) {
                        // Caught by the outer catch and printed, so no kerning is written after a
                        // failed glyph.
                        throw new SQLException("Writing glyph data failed");
                    }
                }

                System.out.println("Brute forcing kerning");
                // The transform is set to identity again before kerning is queried.
                ft.setTransform(0x10000L, 0L, 0L, 0x10000L, 0L, 0L);

                // kern[0] and kern[1] receive the x and y kerning, which are divided by 64 on
                // storage, so -128 becomes -2.0.
                int[] kern = new int[2];
                int kernCount = 0;
                // Tries all n×n ordered pairs, including a character paired with itself.
                for (int i = 0; i < chars.length; i++) {

                    char lc = (char) chars[i];
                    System.out.println("Kerning: " + i + "/" + chars.length);

                    for (int j = 0; j < chars.length; j++) {

                        char rc = (char) chars[j];

                        // Only pairs the face reports with a nonzero offset on either axis are
                        // stored.
                        if (ft.getKerning(lc, rc, kern) && (kern[0] != 0 || kern[1] != 0)) {
                            insertKerningStatement.setString(1, String.valueOf(lc));
                            insertKerningStatement.setString(2, String.valueOf(rc));
                            insertKerningStatement.setFloat(3, kern[0] / 64f);
                            insertKerningStatement.setFloat(4, kern[1] / 64f);
                            insertKerningStatement.execute();

                            kernCount++;
                        }
                    }
                }

                // The share of all n² pairs; 50 stored pairs among 10 characters prints 50%. With
                // no characters it is 0/0 and prints NaN.
                System.out.println("Kerning Pairs: " + kernCount + " (" + 100f * kernCount / ((float) chars.length * chars.length) + "%)");

                insertMetaData.close();
                insertCharacterStatement.close();
                insertDataStatement.close();
                // The finally block also closes the connection so that failure paths release it;
                // under JDBC, closing an already closed Connection has no effect.
                connection.close();

                System.out.println("#################");
                System.out.println("Successfully wrote distance field font!");
                System.out.println("#################");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after the database phase whether it succeeded or its error was caught.
        fontFactory.release(ft);
        ft = null;
    }

    /**
     * Stores the horizontal pitch that Freetype reports for the one-character string as that
     * character's width.
     */
    private void insertCharacter(Freetype ft, char character) throws SQLException {
        insertCharacterStatement.setString(1, String.valueOf(character));
        insertCharacterStatement.setFloat(2, (float) ft.horizontalPitch(String.valueOf(character)));
        insertCharacterStatement.execute();
    }

    /**
     * Each call inserts one key/value row; a repeated key would violate the metadata primary key.
     */
    private void insertMetadata(String key, String value) throws SQLException {
        insertMetaData.setString(1, key);
        insertMetaData.setString(2, value);
        insertMetaData.execute();
    }

    /**
     * Called from render callbacks while the connection monitor is held; it converts the field to
     * the configured type and value mode, compresses it and stores the glyph's atlas geometry and
     * advance with it.
     */
    private void insertData(AtlasElementRenderer atlasElementRenderer) throws SQLException, IOException {
        AtlasElement atlasElement = atlasElementRenderer.getAtlasElement();

        ShortBuffer distanceField = atlasElementRenderer.getDistanceField();
        ByteBuffer buffer = DistanceField.write(distanceField, atlasElementRenderer.getDistanceFieldWidth(), atlasElementRenderer.getDistanceFieldHeight(), dataType, dataValue);

        // Resets the source field and the encoded buffer to position zero, so the blob stream
        // starts at the first byte.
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

        // With GZIP this returns a new buffer wrapping exactly the compressed bytes.
        buffer = compression.compress(buffer);
        // The blob length is the buffer's capacity, not its remaining bytes.
        insertDataStatement.setBinaryStream(10, new ByteBufferBackedInputStream(buffer), buffer.capacity());

        insertDataStatement.execute();
    }

    /**
     * Sample run: one family, byte-sized relative distance values, gzip blobs and a filter from 0
     * to 255, written to test.dff.
     */
    public static void main(String[] args) throws FontException {
        UnicodeRange range = new UnicodeRange();
        range.setFrom(0);
        range.setTo(255);

        new DistanceFieldFontWriter()
                .setFontFamily("Calibri")
                .setCompression(DistanceFieldFontWriter.DataCompression.GZIP)
                .setDataType(DistanceField.DataType.BYTE)
                .setDataValue(DistanceField.DataValue.RELATIVE)
                .setCharacterFilter(range)
                .setOutputFile("test.dff")
                .write();
    }
}
