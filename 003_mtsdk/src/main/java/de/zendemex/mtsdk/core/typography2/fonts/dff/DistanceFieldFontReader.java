/*
 * Reads a distance-field font stored as a SQLite database through JDBC. init opens the connection,
 * prepares the queries on the metadata, characters, data and kerning tables, and reads the storage
 * settings for the sample data. Every read method refuses to run before init and after dispose.
 * Each binds its key, uses only the first matching row, closes the result and returns a default
 * when no row matches. readCharacterData turns a data row into a DistanceFieldGlyph, decompressing
 * and decoding its sample blob per the stored settings.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField;
import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField.DataType;
import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField.DataValue;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;
import de.zendemex.mtsdk.core.typography.fonts.dff.DistanceFieldFontWriter.DataCompression;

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
    public static final String SQLITE_JDBC_DRIVER = "org.sqlite.JDBC";

    private static final String JDBC_PREFIX = "jdbc:sqlite:";

    private Connection connection;

    private final String path;

    private PreparedStatement statementGetMetadata;
    private PreparedStatement statementGetCharacter;
    private PreparedStatement statementGetKerning;
    private PreparedStatement statementGetData;
    private PreparedStatement statementGetMetrics;

    private DataCompression compression;
    private DataType dataType;
    private DataValue dataValue;

    public DistanceFieldFontReader(String path) {
        // Defaults that stay in effect when init meets a setting it does not recognise.
        compression = DataCompression.NONE;
        dataType = DataType.SHORT;
        dataValue = DataValue.ABSOLUTE;

        this.path = path;
    }

    public void init() {
        try {
            // Loading the driver class registers it with DriverManager so the jdbc:sqlite: URL can
            // be opened.
            Class.forName(SQLITE_JDBC_DRIVER);

            connection = DriverManager.getConnection(JDBC_PREFIX + path);

            statementGetMetadata = connection.prepareStatement("SELECT * FROM metadata WHERE key = ?;");

            statementGetCharacter = connection.prepareStatement("SELECT * FROM characters WHERE c = ?;");

            statementGetData = connection.prepareStatement("SELECT * FROM data WHERE c = ?;");

            statementGetKerning = connection.prepareStatement("SELECT * FROM kerning WHERE lc = ? AND rc = ?;");

            statementGetMetrics = connection.prepareStatement("SELECT advanceX, advanceY FROM data WHERE c = ?;");

            // These reads must come after the statements are prepared, since readMetadata uses one
            // of them.
            String compression = readMetadata("df-compression");
            String datatype = readMetadata("df-datatype");
            String datavalue = readMetadata("df-datavalue");

            if ("gzip".equals(compression)) {
                this.compression = DataCompression.GZIP;
            } else if ("none".equals(compression)) {
                // already the default
            } else {
                // An unknown value, including null from a missing key, is only printed; the
                // constructor's default stays in effect.
                System.out.println("Unsupported compression type: " + compression);
            }

            if ("short".equals(datatype)) {
                dataType = DataType.SHORT;
            } else if ("byte".equals(datatype)) {
                dataType = DataType.BYTE;
            } else {
                System.out.println("Unsupported data type: " + datatype);
            }

            if ("absolute".equals(datavalue)) {
                dataValue = DataValue.ABSOLUTE;
            } else if ("relative".equals(datavalue)) {
                dataValue = DataValue.RELATIVE;
            } else {
                System.out.println("Unsupported data value: " + datavalue);
            }
        } catch (Exception e) {
            // Closes any connection opened before the failure, so the reader is left
            // uninitialised.
            dispose();
            throw new IllegalStateException("DistanceFieldFont could not be initialized: " + path, e);
        }
    }

    public String readMetadata(String key) throws SQLException {
        if (connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        String value = null;

        statementGetMetadata.setString(1, key);

        ResultSet result = statementGetMetadata.executeQuery();

        if (result.next()) {
            // Takes the row's second column; a missing key returns null.
            value = result.getString(2);
        }

        result.close();

        return value;
    }

    public float readCharacter(String c) throws SQLException {
        if (connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        float value = 0.0f;

        statementGetCharacter.setString(1, c);

        ResultSet result = statementGetCharacter.executeQuery();

        if (result.next()) {
            // A character with no row yields 0.
            value = result.getFloat(2);
        }

        result.close();

        return value;
    }

    public boolean readKerning(String lc, String rc, double[] kern) throws SQLException {
        if (connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized...");
        }

        boolean hasKerning = false;

        statementGetKerning.setString(1, lc);
        statementGetKerning.setString(2, rc);

        ResultSet result = statementGetKerning.executeQuery();

        // kern is written only when a row matches; otherwise its contents are left as they were.
        if (result.next()) {
            // row -> left char, right char, offx, offy
            kern[0] = result.getFloat(3);
            kern[1] = result.getFloat(4);
            hasKerning = true;
        }

        result.close();

        return hasKerning;
    }

    public DistanceFieldGlyph readCharacterData(String c) throws SQLException {
        if (connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        DistanceFieldGlyph glyph = new DistanceFieldGlyph();

        statementGetData.setString(1, c);

        ResultSet result = statementGetData.executeQuery();

        if (result.next()) {
            // row -> char, width, height, glyph width, glyph height, glyph offx, glyph offy, advancex, advancey, distance field data

            glyph.width = (int) result.getFloat(2);
            glyph.height = (int) result.getFloat(3);
            glyph.glyphWidth = result.getFloat(4);
            glyph.glyphHeight = result.getFloat(5);
            glyph.glyphOffX = result.getFloat(6);
            glyph.glyphOffY = result.getFloat(7);
            glyph.advanceX = result.getFloat(8);
            glyph.advanceY = result.getFloat(9);

            InputStream srcDataStream = result.getBinaryStream(10);
            InputStream dataStream = srcDataStream;

            try {
                if (compression == DataCompression.GZIP) {
                    dataStream = new GZIPInputStream(srcDataStream);
                }

                ShortBuffer buffer;
                try {
                    // Width and height from the row tell DistanceField.read how many samples to
                    // decode, using the data type and value mode chosen in init.
                    buffer = DistanceField.read(dataStream, glyph.width, glyph.height, dataType, dataValue);
                } finally {
                    // Closing the gzip wrapper also closes the stream beneath it; the source is
                    // closed too, so it is released even when no wrapper was made.
                    if (dataStream != srcDataStream) {
                        dataStream.close();
                    }

                    srcDataStream.close();
                }

                // Resets the buffer position to zero so readers of the sample buffer start at the
                // first sample.
                buffer.rewind();

                glyph.distanceField = new ShortSampleBuffer(glyph.width, glyph.height, buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        result.close();

        return glyph;
    }

    public FontGlyphMetrics readCharacterMetrics(String c) throws SQLException {
        if (connection == null) {
            throw new IllegalStateException("DistanceFieldFont has not been initialized... ");
        }

        FontGlyphMetrics metrics = new FontGlyphMetrics();

        statementGetMetrics.setString(1, c);

        ResultSet result = statementGetMetrics.executeQuery();

        // The int casts truncate the stored advances toward zero; with no row, the metrics are
        // returned as newly created.
        if (result.next()) {
            // row -> advancex, advancey

            metrics.advancex = (int) result.getFloat(1);
            metrics.advancey = (int) result.getFloat(2);
        }

        result.close();

        return metrics;
    }

    public void dispose() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Later reads then throw IllegalStateException, and a second dispose does nothing.
            connection = null;
        }
    }

}
