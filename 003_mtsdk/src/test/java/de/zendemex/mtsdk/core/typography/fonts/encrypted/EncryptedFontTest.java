/*
 * Encrypts the DejaVu Sans bytes with EncryptDecryptProviderV1, writes the result to a .x file and
 * checks that FontFactory opens that file as a font with the right family name. This shows the
 * encoder's output and the factory's reading of it agree.
 */
package de.zendemex.mtsdk.core.typography.fonts.encrypted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;

class EncryptedFontTest {

	@Test
	void xFontWrittenByTheEncoderLoadsThroughItsFactory(@TempDir Path dir) throws Exception {
		byte[] ttf = Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath());
		ByteBuffer x = new EncryptedFreetype.EncryptDecryptProviderV1().encrypt(ByteBuffer.wrap(ttf));
		// The output is exactly 1025 bytes longer than the font, and its backing array is written
		// whole below, so capacity is what gets checked.
		assertEquals(ttf.length + 1025, x.capacity());
		// the font bytes are not stored as they are
		assertNotEquals(ByteBuffer.wrap(ttf, 0, 64), ByteBuffer.wrap(x.array(), 1025, 64));
		File file = new File(dir.toFile(), "Stand-in.x");
		Files.write(file.toPath(), x.array());

		FontFactory factory = FontFactory.get(file.getPath(), 0, 24);
		Font font = factory.acquire();
		assertEquals("DejaVu Sans", font.getFamilyName());
		factory.release(font);
	}
}
