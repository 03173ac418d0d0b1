package de.zendemex.jvideo;

public enum PixelFormat {
	
	/** planar YUV 4:2:0, 12bpp, (1 Cr & Cb sample per 2x2 Y samples) */
	AV_PIX_FMT_YUV420P,
	/** packed RGB 8:8:8, 24bpp, RGBRGB... */
	AV_PIX_FMT_RGB24,
	/** packed RGB 8:8:8, 24bpp, BGRBGR... */
	AV_PIX_FMT_BGR24,
	/** planar YUV 4:2:2, 16bpp, (1 Cr & Cb sample per 2x1 Y samples) */
	AV_PIX_FMT_YUV422P,
	/** planar YUV 4:4:4, 24bpp, (1 Cr & Cb sample per 1x1 Y samples) */
	AV_PIX_FMT_YUV444P,
	/** planar YUV 4:1:0,  9bpp, (1 Cr & Cb sample per 4x4 Y samples) */
	AV_PIX_FMT_YUV410P,
	/** planar YUV 4:1:1, 12bpp, (1 Cr & Cb sample per 4x1 Y samples) */
	AV_PIX_FMT_YUV411P,
	/** Y        ,  8bpp */
	AV_PIX_FMT_GRAY8,
	/** planar YUV 4:2:0, 12bpp, full scale (JPEG), deprecated in favor of AV_PIX_FMT_YUV420P and setting color_range */
	AV_PIX_FMT_YUVJ420P, 
	/** planar YUV 4:2:2, 16bpp, full scale (JPEG), deprecated in favor of AV_PIX_FMT_YUV422P and setting color_range */
	AV_PIX_FMT_YUVJ422P,
	/** planar YUV 4:4:4, 24bpp, full scale (JPEG), deprecated in favor of AV_PIX_FMT_YUV444P and setting color_range */
	AV_PIX_FMT_YUVJ444P;

}
