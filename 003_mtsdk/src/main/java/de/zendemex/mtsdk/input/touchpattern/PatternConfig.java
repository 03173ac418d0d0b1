package de.zendemex.mtsdk.input.touchpattern;

import de.zendemex.mtsdk.util.xml.SimpleParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

/**
 * Loads and parses the pattern configuration.
 */
public class PatternConfig {

	/**
	 * Loading logs the resolved file path, type and date here, along with any behaviour flags that
	 * were switched on.
	 */
	private static final Logger log = Logger.getLogger(PatternConfig.class.getName());

	/** Pattern configuration file property (system property to define file location). */
	public static final String PATTERN_CONFIG_FILENAME_PROPERTY_KEY = "de.zendemex.mtsdk.input.touchpattern2";
	
	/** If true, do not send cancel to active objects on new input. */
	private static final String DONT_CANCEL_TOUCHES_SYSTEM_PROPERTY_KEY = "touchpattern.dontcancel";
	
	/** If true, do not send object updates with less than 3 touches. */
	private static final String TOUCHPATTERN_ROTATE_THREE_ONLY_SYSTEM_PROPERTY_KEY = "touchpattern.rotatethreeonly";
	private static final String TOUCHPATTERN_MOVETHREEONLY_SYSTEM_PROPERTY_KEY = "touchpattern.movethreeonly";

	/** Maximum time in Milliseconds a Touch can be away from a Pattern center
	 * to partake in the Pattern. */
	private static final int TO_FAR_AWAY_FROM_PATTERN_MAX_MILLIS = 20;

	/** If true, do not remove impossible geometries after X extra touches. */
	private static final String KEEP_IMPOSSIBLE_GEOMETRIES_KEY = "touchpattern.keepimpossiblegeometries";

	/** Milliseconds a geometry may exist with too many extra touches. */
	private static final String IMPOSSIBLE_GEOMETRIES_MILLIS_KEY = "touchpattern.impossiblegeometriesmillis";

	/** Size of a Touch Geometry. */
	private static final String GEOMETRIES_DIAMETER_KEY = "touchpattern.geometriesdiameter";

	/** Remove Triangle and Quadruple after this many extra touches. */
	private static final String IMPOSSIBLE_GEOMETRIES_EXTRA_TOUCHES_KEY = "touchpattern.impossiblegeometriesextratouches";

	/** Process at most this many Touches. */
	private static final String MAX_TOUCHES_KEY = "touchpattern.maxtouches";

	/** Process at most this many new Touches per frame. */
	private static final String MAX_NEW_TOUCHES_KEY = "touchpattern.maxnewtouches";

	//
	// final members
	//

	/** If true, do not send cancel to active objects on new input. */
	private final boolean dontSendCancel = Boolean.getBoolean(DONT_CANCEL_TOUCHES_SYSTEM_PROPERTY_KEY);
	
	/** If true, do not send object updates with 2 touches. */
	private final boolean moveThreeOnly = Boolean.getBoolean(TOUCHPATTERN_MOVETHREEONLY_SYSTEM_PROPERTY_KEY);
	/**
	 * These flags and the settings below are read from system properties once per instance. A
	 * boolean is true only for the value "true" (any case). A missing or non-numeric integer
	 * property falls back to its default, and the diameter default of 206.05 is rounded to 206.
	 */
	private final boolean rotateThreeOnly = Boolean.getBoolean(TOUCHPATTERN_ROTATE_THREE_ONLY_SYSTEM_PROPERTY_KEY);

	/** If true, remove impossible geometries that have 4 or more active touches for X milliseconds
	 * from the Offer. Default true. */
	private final boolean removeImpossibleGeometries = ! Boolean.getBoolean(KEEP_IMPOSSIBLE_GEOMETRIES_KEY);

	/** Remove Geometries that have more than
	 * this number of extra touches for a given amount of milliseconds.
	 * I.e. if reset to 2 a triangle living with 5 touches for more than millis is replaced by 3 single touches. 
	 * Quad not detected if more than 4 touches for this many milliseconds. */
	private final int impossibleGeometriesExtraTouches = Integer.getInteger(IMPOSSIBLE_GEOMETRIES_EXTRA_TOUCHES_KEY, 2);

	/** For how many Milliseconds a geometry can exist with too many extra touches. */
	private final int impossibleGeometryMillis = Integer.getInteger(IMPOSSIBLE_GEOMETRIES_MILLIS_KEY, 50);

	/** (tuio) Size of the geometries. */
	private final double geometriesDiameter = Integer.getInteger(GEOMETRIES_DIAMETER_KEY, (int) Math.round(206.04999999999998));

	/** Maximum number of touch points to process at once. */
	private final int maxTouches = Integer.getInteger(MAX_TOUCHES_KEY, 12);

	/** The maximal number of new touches per frame to still partake in Objects. */
	private final int maxNewTouches = Integer.getInteger(MAX_NEW_TOUCHES_KEY, 4);

	//
	// members
	//

	// settings to be used by the OfferFactory
	private double maxSideLengthSqr;
	private double maxDistanceSqr;
	private int idDelay;
	private int maxMillisAfterAdd;

	// other settings
	private double maxUpdatePatternDist;

	// information
	private String date;
	private String type;

	// patterns
	private List<TrianglePattern> trianglePatterns = Collections.emptyList();
	/**
	 * Both lists stay empty when no file is loaded or it has no quadrangle section. The XML format
	 * never fills quadranglePatterns.
	 */
	private List<QuadranglePattern> quadranglePatterns = Collections.emptyList();
	private Map<Long, Offset> offsets = Collections.emptyMap();

	/**
	 * Without the system property, "pattern2_config.bin" is resolved against the working
	 * directory.
	 */
	PatternConfig() {
		this(patternFileName());
	}

	static String patternFileName() {
		return System.getProperty(PATTERN_CONFIG_FILENAME_PROPERTY_KEY, "pattern2_config.bin");
	}

	public PatternConfig(String patternFileName) {
		load(patternFileName);

		// info
		if (dontSendCancel) log.info("cancel message disabled");
		if (moveThreeOnly) log.info("Object POSITION updates only if all 3 points are there.");
		if (rotateThreeOnly) log.info("Object ROTATION updates only if all 3 points are there.");
		if (! removeImpossibleGeometries) log.info("DO NOT remove impossible geometries");
	}

	// Loads the config
	private final void load(String fileName) {

		File configFile = new File(fileName);
		Scanner scanner = null;
		try {
			// Any name ending in "xml", even without a dot, is parsed as XML; every other name is
			// read as the semicolon-separated bin format.
			if(fileName.endsWith("xml")) {
				parse(SimpleParser.build(configFile));
			} else {
				scanner = new Scanner(configFile);
				parseBin(scanner);
			}
		} catch (Exception e) {
			// A failed load is only printed. The instance keeps whatever was assigned before the
			// failure, possibly null date and type and empty patterns.
			e.printStackTrace();
		} finally {
			if(null != scanner) {
				scanner.close();
			}
		}

		// This runs even after a failed load, so "null" can appear for type and date.
		log.info(String.format("Using pattern config of type \"%s\" date %s file: %s", getType(), getDate(), configFile.getAbsolutePath()));
	}

	/**
	 * Parses the Config Bin File.
	 * @param scanner The Scanner.
	 */
	private void parseBin(Scanner scanner) {

		//
		// read header
		//
		scanner.useDelimiter(";");
		// Tokens are split on ";" only, and US locale makes "12.5" parse the same on any default
		// locale. Layout:
		// bin1;date;type;maxSideLength;maxDistance;idDelay;maxMillisAfterAdd;unused;maxUpdatePatternDist;n;(id;a;b;c)×n;m;(id;r;ta;tb;tc)×m;[k;(id;t1;t2;t3;t4)×k].
		scanner.useLocale(Locale.US);
		String format;
		// The header may carry surrounding whitespace, but any other first token aborts parsing.
		if(!"bin1".equals((format = scanner.next().trim()))) {
			throw new IllegalStateException("Can not read format: " + format);
		}

		// read data, also referred to as "general information"
		this.date 						= scanner.next();
		this.type 						= scanner.next();
		// Stored squared, so a side length of 12.5 in the file becomes 156.25.
		this.maxSideLengthSqr 			= Math.pow(scanner.nextDouble(), 2);
		this.maxDistanceSqr 			= Math.pow(scanner.nextDouble(), 2);
		this.idDelay 					= scanner.nextInt();
		this.maxMillisAfterAdd 			= scanner.nextInt();
		// skip an unused value
		scanner.nextInt();
		this.maxUpdatePatternDist 		= scanner.nextDouble();

		//
		// read triangle patterns
		//
		int nbOfTrianglePatterns = scanner.nextInt();
		// The file's count is only the initial capacity. A negative count makes ArrayList throw,
		// which ends the load.
		this.trianglePatterns = new ArrayList<TrianglePattern>(nbOfTrianglePatterns);
		for(int i = 0; i < nbOfTrianglePatterns; ++i) {

			// parse pattern and add
			TrianglePattern p = TrianglePattern.patternForId(scanner.nextLong())
					.a(scanner.nextDouble())
					.b(scanner.nextDouble())
					.c(scanner.nextDouble())
					.build();
			this.trianglePatterns.add(p);
		}

		//
		// read offsets
		//
		int nbOfOffsets = scanner.nextInt();
		// An offset whose id appears twice replaces the earlier one.
		this.offsets = new HashMap<Long, Offset>();
		for(int i = 0; i < nbOfOffsets; ++i) {

			// parse offset and add
			Offset o = Offset.offsetForId(scanner.nextLong())
					.r(scanner.nextDouble())
					.ta(scanner.nextDouble())
					.tb(scanner.nextDouble())
					.tc(scanner.nextDouble())
					.build();
			this.offsets.put(o.getId(), o);
		}

		//
		// read quadrangle patterns (optional)
		//
		if(! scanner.hasNext()) return;

		// The quadrangle section is optional. If no token follows the offsets, quadranglePatterns
		// stays empty.
		int nbOfQuadranglePatterns = scanner.nextInt();
		this.quadranglePatterns = new ArrayList<QuadranglePattern>(nbOfQuadranglePatterns);
		for(int i = 0; i < nbOfQuadranglePatterns; ++i) {

			// create builder
			QuadranglePattern.QuadranglePatternBuilder builder = QuadranglePattern.patternForId(scanner.nextLong());

			// find triangle patterns that match
			long t1Id = scanner.nextLong();
			long t2Id = scanner.nextLong();
			long t3Id = scanner.nextLong();
			long t4Id = scanner.nextLong();
			// A triangle referenced by a quadrangle is taken out of the triangle list, so it is no
			// longer a standalone pattern and can fill a slot in only one quadrangle. When two
			// slot ids are equal, only the first matching slot gets the triangle.
			Iterator<TrianglePattern> it = this.trianglePatterns.iterator();
			while(it.hasNext()) {
				TrianglePattern t = it.next();

				if (t.getId() == t1Id) {
					it.remove();
					builder.triangle(0, t);
				} else if (t.getId() == t2Id) {
					it.remove();
					builder.triangle(1, t);
				} else if (t.getId() == t3Id) {
					it.remove();
					builder.triangle(2, t);
				} else if (t.getId() == t4Id) {
					it.remove();
					builder.triangle(3, t);
				}
			}

			// build pattern
			this.quadranglePatterns.add(builder.build());
		}
	}

	/**
	 * Parses the Config and stores the information.
	 * @param parser The Config parser.
	 */
	protected void parse(SimpleParser parser) {

		// read data, also referred to as "general information"
		parser.selectNodeList("/pattern2config/*");
		date = parser.readString("date");
		type = parser.readString("type");
		maxSideLengthSqr = Math.pow(parser.readDouble("maxSideLength"), 2);
		maxDistanceSqr = Math.pow(parser.readDouble("maxDistance"), 2);
		idDelay = parser.readInt("idDelay");
		maxMillisAfterAdd = parser.readInt("maxMillisAfterAdd");
		maxUpdatePatternDist = parser.readDouble("maxUpdatePatternDist");

		// Offsets must be read first, because readPatterns rejects any pattern whose id has no
		// offset.
		readOffsets(parser);
		// The XML format carries no quadrangle patterns.
		readPatterns(parser);
	}

	/**
	 * Read the Triangle Patterns.
	 */
	private void readPatterns(SimpleParser parser) {

		// select the pattern nodes
		parser.selectNodeList("/pattern2config/pattern");
		final int nbOfPatterns = parser.getSelectedNodesCount();
		this.trianglePatterns = new ArrayList<TrianglePattern>(nbOfPatterns);
		for(int i = 0; i < nbOfPatterns; ++i) {
			// Saving and resetting restores the list of pattern nodes, so selectChildNodesOf(i)
			// indexes that list and not the children of the previous pattern.
			final int saved = parser.save();

			// select this pattern node
			parser.selectChildNodesOf(i);

			// read and build pattern
			final TrianglePattern p = TrianglePattern.patternForId(parser.readLong("i"))
					.a(parser.readDouble("a"))
					.b(parser.readDouble("b"))
					.c(parser.readDouble("c"))
					.build();
			// check if offset for pattern exists
			if(null == offsets.get(p.getId())) {
				// This ends loading in load(); the patterns added before it remain.
				throw new IllegalArgumentException(String.format("No offset for patternId %d found.", p.getId()));
			}

			trianglePatterns.add(p);

			// This restores the list of pattern nodes for the next iteration.
			parser.reset(saved);
		}

		// do not allow adjustment of the patterns
		this.trianglePatterns = Collections.unmodifiableList(this.trianglePatterns);
	}

	/**
	 * Read the Offsets.
	 */
	private void readOffsets(SimpleParser parser) {

		// select the offset nodes
		parser.selectNodeList("/pattern2config/offset");
		final int nbOfOffsets = parser.getSelectedNodesCount();
		this.offsets = new HashMap<Long, Offset>();
		for(int i = 0; i < nbOfOffsets; ++i) {
			final int saved = parser.save();

			// select this offset node
			parser.selectChildNodesOf(i);

			// read and build offset
			final Offset o = Offset.offsetForId(parser.readLong("i"))
					.r(parser.readDouble("r"))
					.ta(parser.readDouble("ta"))
					.tb(parser.readDouble("tb"))
					.tc(parser.readDouble("tc"))
					.build();

			// add to offsets
			offsets.put(o.getId(), o);

			// back to former selection
			parser.reset(saved);
		}

		// do not allow adjustment of the offsets
		this.offsets = Collections.unmodifiableMap(offsets);
	}

	//
	// getters
	//

	double getMaxSideLengthSqr() {
		return maxSideLengthSqr;
	}

	double getMaxDistanceSqr() {
		return maxDistanceSqr;
	}

	double getMaxUpdatePatternDist() {
		return maxUpdatePatternDist;
	}

	/**
	 * @return The size of the geometries diameter.
	 */
	double getObjectDiameter() {
		return geometriesDiameter;
	}

	/**
	 * @return the amount of extra touches that can be there before impossible geometries are removed.
	 * For {@link #getImpossibleGeometryMillis()} milliseconds.
	 */
	int getNumberOfExtraTouchesToRemoveGeometry() {
		return impossibleGeometriesExtraTouches;
	}

	/**
	 * @return The amount of milliseconds touches are allowed to exist as geometry with extra touches.
	 */
	int getImpossibleGeometryMillis() {
		return impossibleGeometryMillis;
	}

	/**
	 * @return the removeImpossibleGeometries
	 */
	public boolean isRemoveImpossibleGeometries() {
		return removeImpossibleGeometries;
	}

	int getIdDelay() {
		return idDelay;
	}

	int getMaxMillisAfterAdd() {
		return maxMillisAfterAdd;
	}

	List<TrianglePattern> getTrianglePatterns() {
		return trianglePatterns;
	}

	List<QuadranglePattern> getQuadranglePatterns() {
		return quadranglePatterns;
	}

	/**
	 * @return The offsets.
	 */
	Map<Long, Offset> getOffsets() {
		return offsets;
	}

	/**
	 * @return the maximumTimeAwayFromPatternCenter
	 */
	int getToFarAwayFromPatternMaxMillis() {
		return TO_FAR_AWAY_FROM_PATTERN_MAX_MILLIS;
	}

	/**
	 * @return The date the config file was created.
	 */
	String getDate() {
		return date;
	}

	/**
	 * @return the type of config.
	 */
	String getType() {
		return type;
	}

	/**
	 * @return the dontSendCancel
	 */
	boolean isDontSendCancel() {
		return dontSendCancel;
	}

	/**
	 * @return the moveThreeOnly
	 */
	boolean isMoveThreeOnly() {
		return moveThreeOnly;
	}

	/**
	 * @return the rotateThreeOnly
	 */
	boolean isRotateThreeOnly() {
		return rotateThreeOnly;
	}

	/**
	 * @return The maximal number of touches to process in parallel.
	 */
	public int getMaxTouches() {
		return maxTouches;
	}

	/**
	 * @return The maximal number of newly added touches to process in parallel.
	 */
	public int getMaxNewTouches() {
		return maxNewTouches;
	}

}
