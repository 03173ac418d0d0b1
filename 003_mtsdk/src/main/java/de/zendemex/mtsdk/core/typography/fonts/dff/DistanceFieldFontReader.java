/*
 * Reads a distance-field font stored as an SQLite database through JDBC: key/value metadata,
 * per-character advances, kerning pairs and per-character distance-field images. init must run
 * first. It opens the connection, prepares one reusable statement per query, and reads three
 * metadata keys that decide how image blobs are decompressed and decoded. Each read method rebinds
 * its shared statement, runs it and closes the result, so calls on one reader must not overlap.
 * After dispose, every read throws IllegalStateException.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

public class DistanceFieldFontReader {

    // --------------------------------------
    // ---- static members
    // --------------------------------------

    public static final String SQLITE_JDBC_DRIVER = "org.sqlite.JDBC";
    private static final String JDBC_PREFIX = "jdbc:sqlite:";


    // --------------------------------------
    // ---- members
    // --------------------------------------

    private Connection connection;
    private final String path;

    private PreparedStatement statementGetMetadata;
    private PreparedStatement statementGetCharacter;
    private PreparedStatement statementGetKerning;
    private PreparedStatement statementGetData;
    private PreparedStatement statementGetMetrics;

    /**
     * These are decoding defaults; init replaces them only when the df-compression, df-datatype
     * and df-datavalue metadata hold a known value.
     */
    private DistanceFieldFontWriter.DataCompression compression = DistanceFieldFontWriter.DataCompression.NONE;
    private DistanceField.DataType dataType = DistanceField.DataType.SHORT;
    private DistanceField.DataValue dataValue = DistanceField.DataValue.ABSOLUTE;


    // --------------------------------------
    // ---- methods
    // --------------------------------------

    public DistanceFieldFontReader(String path) {
        this.path = path;
    }

    public void init() {
        try {
            // Loads the driver class by name so DriverManager can resolve the jdbc:sqlite: URL.
            Class.forName(SQLITE_JDBC_DRIVER);
            this.connection = DriverManager.getConnection(JDBC_PREFIX + path);

            statementGetMetadata = connection.prepareStatement("SELECT * FROM metadata WHERE key = ?;");
            statementGetCharacter = connection.prepareStatement("SELECT * FROM characters WHERE c = ?;");
            statementGetData = connection.prepareStatement("SELECT * FROM data WHERE c = ?;");
            statementGetKerning = connection.prepareStatement("SELECT * FROM kerning WHERE lc = ? AND rc = ?;");
            statementGetMetrics = connection.prepareStatement("SELECT advanceX, advanceY FROM data WHERE c = ?;");

            // A missing key yields null, which matches no branch below; it only prints a message
            // and keeps the default.
            String compression = readMetadata("df-compression");
            String datatype = readMetadata("df-datatype");
            String datavalue = readMetadata("df-datavalue");

            if("gzip".equals(compression)) {
                this.compression = DistanceFieldFontWriter.DataCompression.GZIP;
            } else if("none".equals(compression)) {
                //this.compression already initialized with NONE
            } else {
                System.out.println("Unsupported compression type: "+compression);
            }

            if("short".equals(datatype)) {
                this.dataType = DistanceField.DataType.SHORT;
            } else if("byte".equals(datatype)) {
                this.dataType = DistanceField.DataType.BYTE;
            } else {
                System.out.println("Unsupported data type: "+datatype);
            }

            if("absolute".equals(datavalue)) {
                this.dataValue = DistanceField.DataValue.ABSOLUTE;
            } else if("relative".equals(datavalue)) {
                this.dataValue = DistanceField.DataValue.RELATIVE;
            } else {
                System.out.println("Unsupported data value: "+datavalue);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Failures are printed, not thrown. The connection is closed only if the failure came
            // before the last statement was prepared, so that later reads throw
            // IllegalStateException. A failure while reading the three keys keeps the connection
            // with the defaults.
            if(statementGetMetrics == null) {
                dispose();
            }
        }
    }

    public String readMetadata(String key) throws SQLException {
        if(connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        String value = null;

        statementGetMetadata.setString(1, key);

        ResultSet result = statementGetMetadata.executeQuery();
        if(result.next()) {
            // Takes the second column of the first matching row; a missing key returns null.
            value = result.getString(2);
        }
        result.close();

        return value;
    }

    public float readCharacter(String c) throws SQLException {
        if(connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        float value = 0.0f;

        statementGetCharacter.setString(1, c);

        ResultSet result = statementGetCharacter.executeQuery();
        if(result.next()) {
            // Takes the second column of the character row as a float; an unknown character gives
            // 0.
            value = result.getFloat(2);
        }
        result.close();

        return value;
    }

    /**
     * kern needs room for two values. Columns 3 and 4 fill it when the pair has a row, and it is
     * left untouched otherwise.
     */
    public boolean readKerning(String lc, String rc, double[] kern) throws SQLException {
        if(connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized...");
        }

        boolean hasKerning = false;

        statementGetKerning.setString(1, lc);
        statementGetKerning.setString(2, rc);

        ResultSet result = statementGetKerning.executeQuery();
        if(result.next()) {
            kern[0] = result.getFloat(3);
            kern[1] = result.getFloat(4);
            hasKerning = true;
        }
        result.close();

        return hasKerning;
    }

    public DistanceFieldGlyph readCharacterData(String c) throws SQLException {
        if(connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        DistanceFieldGlyph glyph = new DistanceFieldGlyph();

        statementGetData.setString(1, c);

        ResultSet result = statementGetData.executeQuery();
        if(result.next()) {
            // Columns 2 to 9 are read by position, so the data table's column order must match.
            // Width and height are truncated to whole pixels because they size the sample buffer.
            glyph.width = (int)result.getFloat(2);
            glyph.height = (int)result.getFloat(3);
            glyph.glyphWidth = result.getFloat(4);
            glyph.glyphHeight = result.getFloat(5);
            glyph.glyphOffX = result.getFloat(6);
            glyph.glyphOffY = result.getFloat(7);
            glyph.advanceX = result.getFloat(8);
            glyph.advanceY = result.getFloat(9);

            // Column 10 holds the encoded sample blob.
            InputStream srcDataStream = result.getBinaryStream(10);

            InputStream dataStream = srcDataStream;

            try {
                if(this.compression == DistanceFieldFontWriter.DataCompression.GZIP) {
                    dataStream = new GZIPInputStream(srcDataStream);
                }


                // Decodes the samples for a width by height image, using the compression, type and
                // value encoding chosen in init.
                ShortBuffer buffer = DistanceField.read(dataStream, glyph.width, glyph.height, dataType, dataValue);

                // Closes the gzip wrapper first, then the underlying blob stream.
                if(dataStream != srcDataStream) {
                    // is gzip
                    dataStream.close();
                }
                srcDataStream.close();

                // Rewinds so the sample buffer reads from the first sample, wherever the decoder
                // left the position.
                buffer.rewind();

                glyph.distanceField = new ShortSampleBuffer(glyph.width, glyph.height, buffer);
            } catch (IOException e) {
                // A read failure leaves distanceField null, which renderGlyph treats as a missing
                // glyph and replaces with the space.
                e.printStackTrace();
            }
        }
        result.close();

        return glyph;
    }

    public FontGlyphMetrics readCharacterMetrics(String c) throws SQLException {
        if(connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        FontGlyphMetrics metrics = new FontGlyphMetrics();

        statementGetMetrics.setString(1, c);
        ResultSet result = statementGetMetrics.executeQuery();
        if(result.next()) {
            // Advances are truncated to int without scaling, unlike the 1/64-unit values
            // DistanceFieldFont derives.
            metrics.advancex = (int)result.getFloat(1);
            metrics.advancey = (int)result.getFloat(2);
        }
        result.close();

        return metrics;
    }

    public void dispose() {
        if(connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Clearing the field makes every later read throw IllegalStateException and makes
            // repeated dispose calls do nothing.
            connection = null;
        }
    }
}
