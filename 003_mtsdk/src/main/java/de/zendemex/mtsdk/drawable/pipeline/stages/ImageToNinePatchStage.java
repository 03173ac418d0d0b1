/*
 * Parses a nine-patch image: the top row and left column, from pixel index 2 on, mark spans that
 * stretch (opaque black) or stay fixed (opaque white), and any other colour aborts with a
 * StageException. Each axis is split into runs of equal colour, one NinePatchImagePart per run.
 * Runs then get a stretch weight or a fixed pixel length, their bounds become fractions of the
 * image size, and everything goes to NinePatchData with the totals of fixed pixels per axis.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.NinePatchData;
import de.zendemex.mtsdk.drawable.pipeline.data.NinePatchData.NinePatchImagePart;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ImageToNinePatchStage extends CPUStage<BufferedImageData, NinePatchData> {
    @Override
    protected NinePatchData process(BufferedImageData input) throws StageException {
        BufferedImage image = input.getImage();

        ArrayList<NinePatchImagePart> partsHorizontal = new ArrayList<NinePatchImagePart>();
        ArrayList<NinePatchImagePart> partsVertical = new ArrayList<NinePatchImagePart>();
        int fixedWidth = 0;
        int fixedHeight = 0;

        int width = image.getWidth();
        int height = image.getHeight();
        int stretchedWidth = 0;
        int stretchedHeight = 0;
        // With a width or height of 2 or less the matching loop below adds nothing, and that axis
        // gets no parts.
        int[] firstRow = image.getRGB(0, 0, width, 1, null, 0, width);
        int[] firstColumn = image.getRGB(0, 0, 1, height, null, 0, 1);

        NinePatchImagePart currentPart = null;
        // A sentinel unequal to both accepted colours, so the first scanned pixel always opens a
        // new part and currentPart is never dereferenced while still null.
        int lastRGB = 1;
        for (int i = 2; i < width; i++) {
            final int currentRGB = firstRow[i];
            switch (currentRGB) {
                case 0xff000000:
                    ++stretchedWidth;
                    break;
                case 0xffffffff:
                    ++fixedWidth;
                    break;
                default:
                    throw new StageException("Invalid NinePatch: Pixel #" + i + " in first row is neither 0xff000000 nor 0xffffffff.");
            }

            // Consecutive pixels of one colour extend the current run, so start and end hold
            // inclusive pixel indices until the loops below rewrite them.
            if (lastRGB == currentRGB) {
                currentPart.end = i;
            } else {
                currentPart = new NinePatchImagePart();
                currentPart.start = i;
                currentPart.end = i;

                switch (currentRGB) {
                    case 0xff000000:
                        currentPart.stretchable = true;
                        break;
                    case 0xffffffff:
                        currentPart.stretchable = false;
                        break;
                    default:
                        // nothing
                        break;
                }

                partsHorizontal.add(currentPart);
            }
            lastRGB = currentRGB;
        }
        currentPart = null;
        lastRGB = 1;
        for (int i = 2; i < height; i++) {
            final int currentRGB = firstColumn[i];
            switch (currentRGB) {
                case 0xff000000:
                    ++stretchedHeight;
                    break;
                case 0xffffffff:
                    ++fixedHeight;
                    break;
                default:
                    throw new StageException("Invalid NinePatch: Pixel #" + i + " in first column is neither 0xff000000 nor 0xffffffff.");
            }

            if (lastRGB == currentRGB) {
                currentPart.end = i;
            } else {
                currentPart = new NinePatchImagePart();
                currentPart.start = i;
                currentPart.end = i;

                switch (currentRGB) {
                    case 0xff000000:
                        currentPart.stretchable = true;
                        break;
                    case 0xffffffff:
                        currentPart.stretchable = false;
                        break;
                    default:
                        // nothing
                        break;
                }

                partsVertical.add(currentPart);
            }
            lastRGB = currentRGB;
        }
        // Weights must be computed while start and end are still pixel indices. Example: width 10,
        // pixels 2..9 white, white, four black, white, white; stretchedWidth is 4, part [4, 7]
        // gets weight 4 / 4 = 1.0 and bounds 0.4 to 0.8, part [2, 3] gets fixedLength 2 and bounds
        // 0.2 to 0.4.
        for (NinePatchImagePart part : partsHorizontal) {
            if (part.stretchable) {
                // Only stretchable parts divide, and such a part means at least one black pixel
                // was counted, so stretchedWidth is never zero here.
                part.stretchWeight = (part.end - part.start + 1.0) / stretchedWidth;
            } else {
                part.fixedLength = (part.end - part.start + 1.0);
            }
            part.start /= (double) width;
            // Adding 1 makes end exclusive, so each part's fractional end equals the next part's
            // start.
            part.end = (part.end + 1.0) / width;
        }
        for (NinePatchImagePart part : partsVertical) {
            if (part.stretchable) {
                part.stretchWeight = (part.end - part.start + 1.0) / stretchedHeight;
            } else {
                part.fixedLength = (part.end - part.start + 1.0);
            }
            part.start /= (double) height;
            part.end = (part.end + 1.0) / height;
        }

        return new NinePatchData(input.getDebugName(), image, partsHorizontal, partsVertical, fixedWidth, fixedHeight);
    }

}
