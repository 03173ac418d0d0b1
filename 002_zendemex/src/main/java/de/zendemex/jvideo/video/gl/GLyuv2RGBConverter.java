/*
 * Converts three single-channel Y, U and V textures to RGB with a GLSL program. The coefficients
 * come from a ConversionFlavour. getInstance keeps one instance per GL context and flavour in a
 * weak map. Before calling draw, run initProgram in that context; before renderToTexture, also run
 * initFrameBufferObject. renderToTexture draws a unit quad into the destination texture through an
 * FBO, while draw renders into whatever target is current. In non-exclusive mode, the caller's
 * program, framebuffer, matrices and attributes are saved and restored around the drawing. In
 * exclusive mode, only the textures are bound and the quad is drawn.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.Texture;

import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 * GLyuv2RGBConverter converts YUV420P Textures to RGB textures.
 * <p/>
 * It uses shaders for the conversion. Supports writing to {@link Texture}s
 * directly or creating a complete Fragment Shader for color conversion.
 * <p/>
 * {@link #getInstance} gives a shared instance per {@link GLContext} and conversion flavour.
 *
 *
 */
public class GLyuv2RGBConverter {
  private final static Logger log = Logger.getLogger(GLyuv2RGBConverter.class.
      getCanonicalName());
  /**
   * Passes texture coordinate 0, transformed by texture matrix 0, and the vertex colour to the
   * fragment shader. The fragment shader multiplies its result by that colour, so the current GL
   * colour tints the output.
   */
  private final static String VERTEX_SHADER =
      "void main() {" +
          "\n\t" + "gl_TexCoord[0] = gl_TextureMatrix[0] * gl_MultiTexCoord0;" +
          "\t" + "gl_FrontColor = gl_Color;" +
          "\t" + "gl_Position = ftransform();}";

  /**
   * Shared by every instance. renderToTexture uses it to cover the whole destination with one
   * quad.
   */
  private final static NeverFlippingQuadDrawer defaultQuadDrawer =
      new NeverFlippingQuadDrawer();

  /**
   * Ignores flipVertically and the texture size. It always draws the square from 0 to 1 with
   * matching texture coordinates, which fills the 0..1 orthographic view set up by
   * pushAndsetupViewPortAndMatrices.
   */
  static private class NeverFlippingQuadDrawer implements PrimRenderer {

    public void renderPrim(GL2 gl2, boolean flipVertically, int textureWidth,
                           int textureHeight) {
      gl2.glBegin(GL2.GL_QUADS);
      gl2.glTexCoord2i(0, 0); // lower left
      gl2.glVertex2d(0, 0);
      gl2.glTexCoord2i(1, 0); // lower right
      gl2.glVertex2d(1, 0);
      gl2.glTexCoord2i(1, 1); // upper right
      gl2.glVertex2d(1, 1);
      gl2.glTexCoord2i(0, 1); // upper left
      gl2.glVertex2d(0, 1);
      gl2.glEnd();
    }

  }

  /**
   * Each context maps to an array with one slot per ConversionFlavour ordinal. Because the map is
   * weak, an entry can go once its context is no longer referenced elsewhere.
   */
  private final static WeakHashMap<GLContext, GLyuv2RGBConverter[]> glContext2ConverterMap =
      new WeakHashMap<>();

  final GLContext glConext;

  final ConversionFlavour conversionFlavour;
  /**
   * When true, draw and renderToTexture neither save nor restore GL state, and they do not switch
   * programs or framebuffers.
   */
  private final boolean contextIsExlusive;
  /**
   * -1 means the object has not been created yet. initFrameBufferObject and initProgram check for
   * it so that each object is created only once.
   */
  private int fbo = -1;
  private int program = -1, fragmentShader = -1, vertexShader = -1;
  /* Locations of the textures in memory */
  private int paramTexY, paramTexU, paramTexV;

  /**
   * Example: with useFullRangeYCrCbAsInJPEG true, the flavour is JPEG_FULL_RANGE, ordinal 2, so
   * slot 2 of a three-element array is read or filled. contextIsExclusive only has an effect when
   * the instance is created. Later calls get the cached instance whatever they pass. getInstance
   * never picks MSDN.
   */
  public static GLyuv2RGBConverter getInstance(GLContext glContext, boolean useFullRangeYCrCbAsInJPEG,
                                               boolean contextIsExclusive) {
    GLyuv2RGBConverter converter;
    ConversionFlavour conversionFlavour = useFullRangeYCrCbAsInJPEG ? ConversionFlavour.JPEG_FULL_RANGE : ConversionFlavour.NORMAL;
    GLyuv2RGBConverter[] converters = glContext2ConverterMap.get(glContext);
    if (converters == null) {
      converters = new GLyuv2RGBConverter[ConversionFlavour.values().length];
      glContext2ConverterMap.put(glContext, converters);
    }
    converter = converters[conversionFlavour.ordinal()];
    if (converter == null) {
      converter = new GLyuv2RGBConverter(glContext, conversionFlavour, contextIsExclusive);
      converters[conversionFlavour.ordinal()] = converter;
    }
    return converter;
  }


  private GLyuv2RGBConverter(GLContext glContext, ConversionFlavour conversionFlavour, boolean contextIsExclusive) {
    this.conversionFlavour = conversionFlavour;
    this.contextIsExlusive = contextIsExclusive;
    glConext = glContext;
  }

  /**
   * decodes YUV420P to the destination texture by using an FBO
   *
   * @param gl
   * @param texDest
   * @param texY
   * @param texU
   * @param texV
   */
  public void renderToTexture(GL gl, Texture texDest, Texture texY, Texture texU, Texture texV) {
    // The viewport is set to the destination size and the projection covers 0..1, so the unit quad
    // maps onto every texel of texDest.
    if (!contextIsExlusive) {
      pushAndsetupViewPortAndMatrices(gl, texDest.getWidth(), texDest.getHeight());
      try {
        // The current framebuffer binding is read so that the finally block can restore it after
        // the FBO has been used.
        int[] framebufferBinding = new int[1];
        gl.glGetIntegerv(GL.GL_FRAMEBUFFER_BINDING, framebufferBinding, 0);
        int oldFb = framebufferBinding[0];
        try {
          useFBO(gl, texDest);
          draw(gl, defaultQuadDrawer, false, texY, texU, texV);
        } finally {
          // Restores the caller's framebuffer even if useFBO or draw throws.
          gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, oldFb);
        }
      } finally {
        // Runs after the framebuffer has been restored, and also when drawing throws.
        popViewAndMatrices(gl);
      }
    } else {
      // Exclusive mode binds no FBO and sets no viewport. The quad goes to whatever target and
      // state the caller has set up.
      draw(gl, defaultQuadDrawer, false, texY, texU, texV);
    }
  }

  /**
   * draws YUV420P to destination outside of any Texture/FBO/VBO.
   * The target frame buffer must be setup appropriately.
   *
   * @param gl
   * @param quadDrawer
   * @param flipVertically
   * @param texY
   * @param texU
   * @param texV
   */
  public void draw(GL gl, PrimRenderer quadDrawer, boolean flipVertically, Texture texY, Texture texU, Texture texV) {
    // The caller's program is queried, and the converter's program is made current only if it
    // differs. Uniforms are set only on that switch. In exclusive mode this method never makes the
    // program current and never sets uniforms, so the caller must do both.
    if (!contextIsExlusive) {
      GL2 gl2 = gl.getGL2();
      int oldProgram = -1;
      int[] currentProgram = new int[1];
      gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, currentProgram, 0);
      oldProgram = currentProgram[0];
      if (oldProgram != program) {
        gl2.glUseProgram(program);
        setParameters(gl);
      }
      try {
        bindTexturesAndRender(gl, quadDrawer, flipVertically, texY, texU, texV);
      } finally {
        if (oldProgram != program) {
          gl2.glUseProgram(oldProgram);
        }
      }
    } else {
      bindTexturesAndRender(gl, quadDrawer, flipVertically, texY, texU, texV);
    }
    // Reading glGetError clears the pending error flag. A failure is only logged, not thrown.
    int error = gl.glGetError();
    if (error != GL.GL_NO_ERROR) {
      log.severe("drawing finished with gl error:" + error);
    }
  }

  /**
   * Binds V to unit 2 and U to unit 1, then Y to unit 0 last, which leaves unit 0 active. These
   * units match the sampler values set in setParameters. The renderer receives the size of texY.
   */
  private void bindTexturesAndRender(GL gl, PrimRenderer quadDrawer, boolean flipVertically, Texture texY, Texture texU, Texture texV) {
    /* set correct Textures */
    gl.glActiveTexture(GL2.GL_TEXTURE2);
    texV.bind(gl);
    gl.glActiveTexture(GL2.GL_TEXTURE1);
    texU.bind(gl);
    gl.glActiveTexture(GL2.GL_TEXTURE0);
    texY.bind(gl);
    /* do the drawing */
    quadDrawer.renderPrim(gl.getGL2(), flipVertically, texY.getWidth(), texY.getHeight());
  }

  /**
   * Requires the name created by initFrameBufferObject. The destination texture is attached as
   * colour attachment 0 and chosen as the draw buffer. checkBuf throws if the result is
   * incomplete.
   */
  private void useFBO(GL gl, Texture texDest) {
    int fboTex = texDest.getTextureObject(gl);
    texDest.enable(gl);
    /* bind framebuffer and Attach TextureObject */
    gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fbo);
    if (!gl.glIsTexture(fboTex)) {
      log.severe("is no texture for FBO : " + fboTex);
      return;
    }
    texDest.bind(gl);
    gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0, texDest.getTarget(), fboTex, 0);

    checkBuf(gl);

    GL2 gl2 = gl.getGL2();
    gl2.glDrawBuffer(GL.GL_COLOR_ATTACHMENT0);

  }

  /**
   * Pushes the texture, enable, transform and viewport attributes, so popAttrib later restores the
   * blend state, the matrix mode and the viewport. Each matrix stack is pushed once, and
   * popViewAndMatrices pops both.
   */
  private void pushAndsetupViewPortAndMatrices(GL gl, int width, int height) {
    GL2 gl2 = gl.getGL2();
    gl2.glPushAttrib(GL2.GL_TEXTURE_BIT | GL2.GL_ENABLE_BIT | GL2.GL_TRANSFORM_BIT | GL2.GL_VIEWPORT_BIT);
    gl.glViewport(0, 0, width, height);
    gl2.glMatrixMode(GL2.GL_PROJECTION);
    gl2.glPushMatrix();
    gl2.glLoadIdentity();
    gl.glDisable(GL.GL_BLEND);
    gl2.glOrtho(0.0, 1.0, 0.0, 1.0, -1.0, 1.0);
    gl2.glMatrixMode(GL2.GL_MODELVIEW);
    gl2.glPushMatrix();
    gl2.glLoadIdentity();
  }

  /**
   * Pops both stacks in the modes they were pushed in, then pops the attributes, which restores
   * the caller's matrix mode.
   */
  private void popViewAndMatrices(GL gl) {
    GL2 gl2 = gl.getGL2();
    gl2.glMatrixMode(GL2.GL_PROJECTION);
    gl2.glPopMatrix();
    gl2.glMatrixMode(GL2.GL_MODELVIEW);
    gl2.glPopMatrix();
    gl2.glPopAttrib();
  }

  /** Checks the built frame buffer */
  static void checkBuf(GL gl) {
    // Returns quietly when the framebuffer is complete. Any other status, including unknown codes,
    // throws an IllegalStateException with a readable message.
    int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);

    String ret;
    switch (status) {
      case GL.GL_FRAMEBUFFER_COMPLETE:
        return;
      case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
        ret = "FrameBuffer incomplete attachments";
        break;
      case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
        ret = "FrameBuffer incomplete missing attachment";
        break;
      case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
        ret = "FrameBuffer incomplete dimensions";
        break;
      case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS:
        ret = "FrameBuffer incomplete formats";
        break;
      case GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
        ret = "FrameBuffer incomplete draw buffer";
        break;
      case GL2.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER:
        ret = "FrameBuffer incomplete read buffer";
        break;
      case GL.GL_FRAMEBUFFER_UNSUPPORTED:
        ret = "FrameBuffer unsupported";
        break;
      default:
        ret = "FrameBuffer unrecognized error";
    }

    throw new IllegalStateException(ret);
  }

  /**
   * Sets the samplers texY, texU and texV to units 0, 1 and 2. The program must already be current
   * when this runs.
   */
  protected void setParameters(GL gl) {
    GL2 gl2 = gl.getGL2();
    gl2.glUniform1i(paramTexY, 0);
    gl2.glUniform1i(paramTexU, 1);
    gl2.glUniform1i(paramTexV, 2);
  }


  /**
   * Does nothing once program has been set. Build failures are only logged, and program keeps its
   * value, so a failed build is not tried again on later calls.
   */
  public void initProgram(GL gl) {
    if (program != -1) {
      return;
    }
    GL2 gl2 = gl.getGL2();
    program = gl2.glCreateProgram();
    vertexShader = gl2.glCreateShader(GL2.GL_VERTEX_SHADER);
    fragmentShader = gl2.glCreateShader(GL2.GL_FRAGMENT_SHADER);
    gl2.glShaderSource(vertexShader, 1, new String[]{VERTEX_SHADER}, new int[]{VERTEX_SHADER.length()}, 0);
    String fragmentSource = conversionFlavour.calcFragmentShader();

    gl2.glShaderSource(fragmentShader, 1, new String[]{fragmentSource}, new int[]{fragmentSource.length()}, 0);
    // compile
    gl2.glCompileShader(vertexShader);
    gl2.glCompileShader(fragmentShader);
    // link program
    gl2.glAttachShader(program, vertexShader);
    gl2.glAttachShader(program, fragmentShader);

    gl2.glLinkProgram(program);
    // Uniform locations are looked up right after linking, before the build checks below.
    initProgramUniforms(gl, program);
    // check for compilation and linking errors
    checkBuilding(gl, InfoObjectType.SHADER, vertexShader, "vertex shader compilation");
    checkBuilding(gl, InfoObjectType.SHADER, fragmentShader, "fragment shader compilation");
    checkBuilding(gl, InfoObjectType.PROGRAM, program, "program linking");

    int error = gl.glGetError();
    if (error != GL.GL_NO_ERROR) {
      log.severe("program creation finished with gl error:" + error);
    }
  }

  private enum InfoObjectType {PROGRAM, SHADER}

  /**
   * Returns true when the compile or link status is non-zero. Otherwise it reads the info log
   * length, fetches the log, reuses intarray[0] as the number of bytes written, logs the text, and
   * returns false.
   */
  private boolean checkBuilding(GL gl, InfoObjectType type, int object, String logName) {
    int[] intarray = new int[1];
    GL2 gl2 = gl.getGL2();
    switch (type) {
      case PROGRAM:
        gl2.glGetProgramiv(object, GL2.GL_LINK_STATUS, intarray, 0);
        break;
      case SHADER:
        gl2.glGetShaderiv(object, GL2.GL_COMPILE_STATUS, intarray, 0);
        break;
    }
    if (intarray[0] != 0) {
      return true;
    }

    switch (type) {
      case PROGRAM:
        gl2.glGetProgramiv(object, GL2.GL_INFO_LOG_LENGTH, intarray, 0);
        break;
      case SHADER:
        gl2.glGetShaderiv(object, GL2.GL_INFO_LOG_LENGTH, intarray, 0);
        break;
    }
    byte[] textBytes = new byte[intarray[0]];
    switch (type) {
      case PROGRAM:
        gl2.glGetProgramInfoLog(object, textBytes.length, intarray, 0, textBytes, 0);
        break;
      case SHADER:
        gl2.glGetShaderInfoLog(object, textBytes.length, intarray, 0, textBytes, 0);
        break;
    }
    String text = new String(textBytes, 0, intarray[0]);

    log.severe("something went wrong in " + logName + ": " + text);
    return false;
  }

  /**
   * Generates one framebuffer name, only on the first call. It creates no storage; useFBO attaches
   * the destination texture later.
   */
  public void initFrameBufferObject(GL gl) {
    if (fbo != -1) {
      return;
    }
    int[] fboArr = new int[]{0};
    gl.glGenFramebuffers(1, fboArr, 0);
    fbo = fboArr[0];

  }

  protected void initProgramUniforms(GL gl, int program) {
    // Luma & Chroma texture parameters
    GL2 gl2 = gl.getGL2();
    // These names must match the sampler declarations in calcFragmentShader.
    paramTexY = gl2.glGetUniformLocation(program, "texY");
    paramTexU = gl2.glGetUniformLocation(program, "texU");
    paramTexV = gl2.glGetUniformLocation(program, "texV");
  }


  /**
   * Coefficient order: Y scale, V to red, U to green, V to green, U to blue. For NORMAL, red = (Y
   * - 1/16) * 1.164 + V * 1.596.
   */
  enum ConversionFlavour {
    /**
     * NORMAL and MSDN subtract 1/16 from Y, while JPEG_FULL_RANGE uses the default offset of 0.0.
     * Example for NORMAL: a Y sample of 0.5 and a V sample of 0.5 give Y = 0.4375 and V = 0, so
     * red is 0.4375 * 1.164, about 0.509.
     */
    NORMAL(1.164, 1.596, -0.392, -0.813, 2.017) {
      @Override
      public String getYOffsetTerm() {
        return "(-1.0/16.0)";
      }
    },
    MSDN(1.16862, 1.60392, -0.392, -0.815, 2.0235) {
      @Override
      public String getYOffsetTerm() {
        return "(-1.0/16.0)";
      }
    },
    JPEG_FULL_RANGE(1.0, 1.402, -0.34414, -0.71414, 1.772);

    /**
     * Kept in the order given in the enum comment. The term methods read indices 0 to 4.
     */
    private final double[] co;

    private ConversionFlavour(double... coefficients) {
      co = coefficients;
    }

    protected String getYOffsetTerm() {
      return "0.0";
    }

    /**
     * Each coefficient is concatenated as its decimal string. For NORMAL this gives "Y * 1.164 + V
     * * 1.596".
     */
    protected String getRedTerm() {
      return "Y * " + co[0] + " + V * " + co[1];
    }

    protected String getGreenTerm() {
      return "Y * " + co[0] + " + U * " + co[2] + " +  V * " + co[3];
    }

    protected String getBlueTerm() {
      return "Y * " + co[0] + " + U * " + co[4];
    }

    /**
     * All three planes are sampled at the same coordinate and only their first channel is read. U
     * and V are centred by subtracting 0.5. Each output channel is multiplied by the matching
     * channel of gl_Color, and alpha is taken from gl_Color.
     */
    public String calcFragmentShader() {
      return
          "uniform sampler2D texY;"
              + "\nuniform sampler2D texU;"
              + "\nuniform sampler2D texV;"
              + "\nvoid main (void)"
              + "\n{"
              + "\n\tvec2 st = gl_TexCoord [0].st;"
              + "\n\tfloat Y = texture2D (texY, st).x + " + getYOffsetTerm() + "; "
              + "\n\tfloat U = texture2D (texU, st).x - 0.5;"
              + "\n\tfloat V = texture2D (texV, st).x - 0.5;"
              + "\n\tgl_FragColor.r = (" + getRedTerm() + ")* gl_Color.r;"
              + "\n\tgl_FragColor.g = (" + getGreenTerm() + ")* gl_Color.g;"
              + "\n\tgl_FragColor.b = (" + getBlueTerm() + ")* gl_Color.b;"
              + "\n\tgl_FragColor.w = gl_Color.w;"
              + "\n}";
    }

  }

}
