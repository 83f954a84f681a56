/*
 * Turns text into a QR code bitmap. encode checks its arguments, reads the error-correction and
 * margin hints, and has the library Encoder build the module grid. renderResult then scales that
 * grid by a whole-number factor and centers it in a BitMatrix at least as large as requested.
 */
package qrcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter implements Writer {

  private static BitMatrix renderResult(
          QRCode code,
          int width,
          int height,
          int quietZone) {
    ByteMatrix input = code.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The margin is added on both sides: a 21-module code with the default zone of 4 needs 29
    // cells across.
    int qrWidth = inputWidth + (quietZone << 1);
    int qrHeight = inputHeight + (quietZone << 1);
    // A requested size below the code's natural size, including 0, is raised to it.
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);

    // One scale for both axes keeps modules square. For example, 21 modules with zone 4 and a
    // 200x100 request give 200/29 = 6 and 100/29 = 3, so each module becomes 3x3.
    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);

    // Padding centers the scaled code and takes the leftover space, quiet zone included; in the
    // example, left is (200 - 63) / 2 = 68 and top is (100 - 63) / 2 = 18.
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(
            outputWidth,
            outputHeight


    );

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {

      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        // Only cells equal to 1 are set; the new BitMatrix starts clear, so everything else stays
        // light.
        if (input.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }


  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
          throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(
          String contents,
          BarcodeFormat format,
          int width,
          int height,
          Map<EncodeHintType, ?> hints) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
    }
    // Zero is allowed and yields the smallest output that fits the code.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
    }

    // Check and set own properties according hints

    // The quiet zone around the barcode.
    int quietZone = 4; // default value
    ErrorCorrectionLevel correctionLevel = ErrorCorrectionLevel.L;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The hint's toString is taken as the enum name, so either an ErrorCorrectionLevel or a
        // string such as "H" works; any other name throws IllegalArgumentException.
        correctionLevel =
                ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // A non-numeric margin throws NumberFormatException.
        quietZone =
                Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }

    }

    return renderResult(Encoder.encode(contents, correctionLevel, hints), width, height, quietZone);
  }
}
