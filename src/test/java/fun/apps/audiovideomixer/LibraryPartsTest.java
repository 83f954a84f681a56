/*
 * Exercises the app's library-backed helpers one at a time. A QR writer is checked by decoding its
 * output with the ZXing reader. A Material checkbox applies its tint when attached. A tint helper
 * builds colour filters from a drawable's state. A parameter filter leaves the map it is given
 * unchanged. An install-referrer AIDL interface is driven through an in-process Binder in both
 * proxy and local form. The image loader that the audio picker starts is inspected for its
 * executors. setUp runs the host set-up before every test, since each test gets a new Robolectric
 * application.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.widget.CompoundButtonCompat;

import app.imageconfig.ImageConfig;
import app.imageconfig.ImageLoader;

import com.google.android.material.color.MaterialColors;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_SelectAudioActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_SplashScreen;

import installreferrer.InstallReferrerService;
import integrity.IntegrityChecker;
import material.checkbox.ThemedCheckBox;
import qrcode.QrCodeWriter;
import tint.TintHelper;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library-backed parts of the first commit, each through its own code. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Interface descriptor that the generated proxy writes first in each call; the fake remote
     * enforces it, so both sides must use the same token.
     */
    private static final String REFERRER = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void qrCodeIsReadBackWithQuietZoneScalingAndHints() throws Exception {
        QrCodeWriter writer = new QrCodeWriter();
        BitMatrix matrix = writer.encode("fun.apps", BarcodeFormat.QR_CODE, 100, 100);
        // 21 modules + 2x4 quiet zone fit 3 times in 100: the code takes 63 px after 18 px of padding.
        assertArrayEquals(new int[]{100, 100}, new int[]{matrix.getWidth(), matrix.getHeight()});
        assertArrayEquals(new int[]{18, 18, 63, 63}, matrix.getEnclosingRectangle());
        // Decoding the rendered matrix proves the quiet zone and scaling still leave a readable
        // code, not just the expected bounds.
        Result result = decode(matrix);
        assertEquals("fun.apps", result.getText());
        // With no hints the writer uses error-correction level L, which the reader reports in the
        // result metadata.
        assertEquals("L", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // A requested size of 0 makes the writer use the code's natural size: 21 modules plus a
        // 4-module quiet zone on each side gives 29, at 1 px per module.
        BitMatrix grown = writer.encode("fun.apps", BarcodeFormat.QR_CODE, 0, 0);
        assertArrayEquals(new int[]{29, 29}, new int[]{grown.getWidth(), grown.getHeight()});
        assertArrayEquals(new int[]{4, 4, 21, 21}, grown.getEnclosingRectangle());

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        // A margin of 0 drops the quiet zone, so the 21-module code starts at the origin.
        assertArrayEquals(new int[]{0, 0, 21, 21}, writer.encode("fun.apps", BarcodeFormat.QR_CODE, 0, 0, hints).getEnclosingRectangle());

        // H needs version 2 (25 modules) for 8 bytes; margin 1 gives 27 modules, 3 px each, 12 px padding.
        hints.put(EncodeHintType.MARGIN, "1");
        // MARGIN is given here as the string "1" and is still honoured. The 27-module code at 3 px
        // fills 81 px, the leftover (100 − 81) / 2 is 9 px, and the 1-module margin adds 3 px, for
        // 12 px before the 75 px code.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix strong = writer.encode("fun.apps", BarcodeFormat.QR_CODE, 100, 100, hints);
        assertArrayEquals(new int[]{12, 12, 75, 75}, strong.getEnclosingRectangle());
        result = decode(strong);
        assertEquals("fun.apps", result.getText());
        assertEquals("H", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // Empty contents, any format other than QR_CODE, and a negative width or height each raise
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 100, 100));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("fun.apps", BarcodeFormat.EAN_13, 100, 100));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("fun.apps", BarcodeFormat.QR_CODE, -1, 100));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("fun.apps", BarcodeFormat.QR_CODE, 100, -1));
    }

    private static Result decode(BitMatrix matrix) throws Exception {
        // Rebuilds a row-major ARGB image with set modules as opaque black and all others as
        // opaque white; HybridBinarizer then thresholds it back to bits for the reader.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        // QRCodeReader throws when it finds no code, so a bad matrix fails the test here rather
        // than returning a result.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    @Test
    public void themedCheckBoxTintsOnAttachOnlyWithTheFlag() {
        // An app activity supplies the app's theme, so the Material colour attributes used below
        // resolve.
        Activity activity = Robolectric.buildActivity(I_SplashScreen.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ThemedCheckBox off = checkBox(activity, "false");
        ThemedCheckBox on = checkBox(activity, "true");
        ThemedCheckBox preset = checkBox(activity, "true");
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        CompoundButtonCompat.setButtonTintList(preset, red);
        // Before attachment no tint is set even with the flag on, because the tint is applied on
        // attach.
        assertNull(CompoundButtonCompat.getButtonTintList(on));
        content.addView(off);
        content.addView(on);
        content.addView(preset);
        // After attachment the box without the flag stays untinted, and the box given red
        // beforehand keeps that same list, so an existing tint is not replaced.
        assertNull(CompoundButtonCompat.getButtonTintList(off));
        assertSame(red, CompoundButtonCompat.getButtonTintList(preset));
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(on);
        // The generated list has four state entries, and a bare checked state resolves to the same
        // colour as an empty state.
        assertEquals(4, tint.getStates().length);
        assertEquals(tint.getColorForState(new int[]{android.R.attr.state_checked}, 0), tint.getColorForState(new int[]{}, 0));
        int surface = MaterialColors.getColor(on, com.google.android.material.R.attr.colorSurface);
        int onSurface = MaterialColors.getColor(on, com.google.android.material.R.attr.colorOnSurface);
        // Enabled and checked takes colorPrimary; enabled and unchecked is colorOnSurface layered
        // over colorSurface at 54 % opacity.
        assertEquals(MaterialColors.getColor(on, com.google.android.material.R.attr.colorPrimary), tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(new int[]{android.R.attr.state_enabled}, 0));

        // Turning the flag off on an attached box removes the tint at once, and turning it on
        // applies the same colours the attach did.
        on.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(on));
        off.setUseMaterialThemeColors(true);
        assertArrayEquals(tint.getColors(), CompoundButtonCompat.getButtonTintList(off).getColors());
        // The theme's checkbox style turns the flag on when no attribute says otherwise.
        ThemedCheckBox styled = new ThemedCheckBox(activity, null);
        content.addView(styled);
        assertNotNull(CompoundButtonCompat.getButtonTintList(styled));
    }

    private static ThemedCheckBox checkBox(Activity activity, String useThemeColors) {
        // The app attribute is passed as the string "true" or "false" and read back as a boolean.
        return new ThemedCheckBox(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, useThemeColors).build());
    }

    @Test
    public void tintFilterTakesTheDrawablesStateColor() {
        ColorDrawable drawable = new ColorDrawable();
        ColorStateList pressedOnly = new ColorStateList(new int[][]{{android.R.attr.state_pressed}}, new int[]{Color.RED});
        // A filter needs both a tint list and a mode; either one null gives null.
        assertNull(TintHelper.createTintFilter(drawable, null, PorterDuff.Mode.SRC_IN));
        assertNull(TintHelper.createTintFilter(drawable, pressedOnly, null));
        // The drawable's empty state matches no entry of a pressed-only list, so the colour falls
        // back to 0, yet a filter is still built.
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_IN), TintHelper.createTintFilter(drawable, pressedOnly, PorterDuff.Mode.SRC_IN));
        drawable.setState(new int[]{android.R.attr.state_pressed});
        // Once the drawable is pressed, the red entry is picked and the mode passed in is used
        // unchanged.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), TintHelper.createTintFilter(drawable, pressedOnly, PorterDuff.Mode.MULTIPLY));
    }

    @Test
    public void integrityCheckerLeavesParamsWithoutAModel() {
        Map<String, String> params = new HashMap<>();
        params.put("fb_email", "someone@example.com");
        params.put("_valueToSum", "3");
        // The copy is compared after each call, so any key that is removed or changed fails the
        // test, both before and after initialize().
        Map<String, String> before = new HashMap<>(params);
        IntegrityChecker.filterParams(params);
        assertEquals(before, params);
        IntegrityChecker.initialize();
        IntegrityChecker.filterParams(params);
        assertEquals(before, params);
    }

    @Test
    public void installReferrerProxyRoundTripsBundles() throws Exception {
        // Holds the transaction code and the null-marker int the proxy writes before the bundle.
        int[] seen = new int[2];
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the descriptor the proxy wrote first; a mismatch would throw
                // SecurityException.
                data.enforceInterface(REFERRER);
                seen[0] = code;
                // AIDL marshals a Parcelable argument as 1 followed by its fields, or as 0 alone
                // for null.
                seen[1] = data.readInt();
                // A null request gets no exception and a 0 marker, which the proxy turns into a
                // null return.
                if (seen[1] == 0) {
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                String asked = Bundle.CREATOR.createFromParcel(data).getString("package");
                if (asked == null) {
                    // A bundle without "package" is answered with an exception in the reply; the
                    // proxy rethrows it, so the caller sees SecurityException.
                    reply.writeException(new SecurityException("no package"));
                    return true;
                }
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=" + asked);
                reply.writeNoException();
                // The 1 marker tells the proxy a bundle follows for it to read back.
                reply.writeInt(1);
                answer.writeToParcel(reply, 0);
                return true;
            }
        };
        // The binder has no local interface attached, so asInterface wraps it in a proxy and each
        // call goes through onTransact.
        InstallReferrerService service = InstallReferrerService.Stub.asInterface(remote);
        assertSame(remote, service.asBinder());
        Bundle request = new Bundle();
        request.putString("package", "fun.apps.audiovideomixer");
        assertEquals("utm_source=fun.apps.audiovideomixer", service.getInstallReferrer(request).getString("install_referrer"));
        // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the only method's code; the second value is 1
        // because the request was not null.
        assertArrayEquals(new int[]{1, 1}, seen);
        assertNull(service.getInstallReferrer(null));
        assertArrayEquals(new int[]{1, 0}, seen);
        assertThrows(SecurityException.class, () -> service.getInstallReferrer(new Bundle()));

        assertNull(InstallReferrerService.Stub.asInterface(null));
        InstallReferrerService.Stub local = new InstallReferrerService.Stub() {
            {
                // attachInterface registers this stub as the local implementation under the
                // descriptor, so asInterface hands it back directly without a proxy.
                attachInterface(this, REFERRER);
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) {
                return bundle;
            }
        };
        assertSame(local, InstallReferrerService.Stub.asInterface(local));
    }

    @Test
    public void audioPickerStartsTheImageLoaderAndBuilderKeepsDefaults() throws Exception {
        // loadState is private, so it is read by reflection before and after the picker opens; a
        // different, non-null object afterwards shows the picker initialised the loader.
        Field state = ImageLoader.class.getDeclaredField("loadState");
        state.setAccessible(true);
        Object before = state.get(ImageLoader.getInstance());
        i_SelectAudioActivity picker = Robolectric.buildActivity(i_SelectAudioActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.listview_music);
        // Waiting for the song list's adapter also gives the loader set-up started by the picker
        // time to finish.
        AppHost.idleUntil(() -> list.getAdapter() != null);
        Object loaded = state.get(ImageLoader.getInstance());
        assertNotNull(loaded);
        assertNotSame(before, loaded);
        Executor tasks = executor(loaded, "taskExecutor");
        assertNotSame(tasks, executor(loaded, "diskExecutor"));
        // The task pool has 3 core threads, and disk work uses a separate executor.
        assertEquals(3, ((ThreadPoolExecutor) tasks).getCorePoolSize());

        // One builder is reused: both builds must share the same two executors, so the builder
        // keeps the defaults it created for its first build.
        ImageConfig.Builder builder = new ImageConfig.Builder(picker);
        ImageConfig first = builder.build();
        ImageConfig second = builder.build();
        assertSame(executor(first, "taskExecutor"), executor(second, "taskExecutor"));
        assertSame(executor(first, "diskExecutor"), executor(second, "diskExecutor"));
        assertNotSame(executor(first, "taskExecutor"), executor(first, "diskExecutor"));
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the field
     * must be declared there.
     */
    private static Executor executor(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Executor) field.get(owner);
    }
}
