/*
 * Robolectric tests of picture, voice and file transfer. A ContentProvider registered under the
 * media store authority answers the camera's scan and the gallery lookup. One test builds a class
 * message with pictures and a voice and compares the uploaded bytes on the server with the local
 * files. The other covers showing a picture, downloading an annex, downloading and playing a
 * voice, resuming a partial download, and the upload dialog with a good file, a missing file and a
 * stopped server. jpeg() writes the test images.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.AnnexView;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.teachers.activity.CreateClassMsgActivity;
import com.almevel.android.hscomm3.teachers.activity.SelectClassActivity;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UIDownloaderProgressUtil;
import com.almevel.android.hscomm3.util.UIUploadFileDialogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/** The phone's media store: scans a file given to the camera and finds the file of a picked picture. */
	public static class Media extends ContentProvider {
		/**
		 * The file path that query returns. It is static, so the test sets it before delivering
		 * the gallery result.
		 */
		static String picked;

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// method and extras are ignored: the returned Bundle holds a file Uri of arg under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// All arguments are ignored, and the cursor has one row whose DATA column is picked,
			// so any image Uri resolves to that file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Teacher, class message tab, add: two pictures (camera, gallery), one removed, a voice recorded, all uploaded. */
	@Test
	public void pictureAndVoiceAreUploaded() throws Exception {
		AppHost host = new AppHost();
		// Registered under MediaStore.AUTHORITY, so resolver calls to that authority reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Every media source reports a 2000 ms duration to the MediaPlayer shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		home.findViewById(R.id.btn_container_classmsg).performClick();
		home.findViewById(R.id.title_bar_add).performClick();
		CreateClassMsgActivity create = host.until(CreateClassMsgActivity.class);

		GridView grid = (GridView) create.findViewById(R.id.gv_add_pic);
		// Clicking position 0 of the picture grid opens the picture picker.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PicSelectActivity select = host.until(PicSelectActivity.class);
		select.findViewById(R.id.btn_photo).performClick();
		Intent camera = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 400-px-wide JPEG is written to the path the app passed in EXTRA_OUTPUT, as a camera
		// would, before the result is delivered.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400);
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The grid count grows by one per picture, here from 1 to 2 and then to 3.
		host.until(() -> grid.getAdapter().getCount() == 2);

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		select = host.until(PicSelectActivity.class);
		select.findViewById(R.id.btn_local).performClick();
		Intent gallery = shadowOf(AppHost.app()).getNextStartedActivity();
		// picked must be set before the result, since the app's lookup of the Uri below reads it.
		Media.picked = jpeg(new File(AppHost.app().getCacheDir(), "gallery.jpg"), 300).getPath();
		// The Uri's authority "media" is MediaStore.AUTHORITY, so the lookup is answered by
		// Media.query.
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		host.until(() -> grid.getAdapter().getCount() == 3);
		// Clicking the camera picture removes it, so the count drops from 3 to 2 and item 0
		// becomes the gallery file path.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		File picture = new File((String) grid.getAdapter().getItem(0));
		assertEquals("gallery.jpg", picture.getName());

		create.findViewById(R.id.btn_addvoc).performClick();
		VocRecordActivity record = host.until(VocRecordActivity.class);
		record.findViewById(R.id.btn_action).performClick();
		record.findViewById(R.id.btn_action).performClick();
		record.findViewById(R.id.btn_confirm).performClick();
		// The first start, stop and confirm ends with this toast instead of a recording.
		assertEquals("录音权限被用户禁用，请手动开启。", ShadowToast.getTextOfLatestToast());
		record.findViewById(R.id.btn_action).performClick();
		// Records for 1.5 s between the start and stop presses.
		host.settle(1500);
		record.findViewById(R.id.btn_action).performClick();
		record.findViewById(R.id.btn_confirm).performClick();
		host.until(CreateClassMsgActivity.class);
		VoiceButtonView voice = (VoiceButtonView) ((LinearLayout) create.findViewById(R.id.lyt_addvoc)).getChildAt(0);
		assertTrue(Integer.parseInt(voice.getDuration()) > 0);
		voice.findViewById(R.id.lyt_play).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) voice.findViewById(R.id.voice_img)).getDrawable()).isRunning());
		byte[] pictureBytes = Files.readAllBytes(picture.toPath());
		byte[] voiceBytes = Files.readAllBytes(new File(voice.getTargetFile()).toPath());

		// onActivityResult is called directly with the signed-in teacher's first class subject, in
		// place of choosing it on SelectClassActivity.
		create.onActivityResult(1, SelectClassActivity.RESULT_CODE, new Intent().putExtra("teacherClassSubjectVO",
				((TeacherVO) MainHolder.Instance().getUser()).getClassSubjectList().get(0)));
		((EditText) create.findViewById(R.id.edt_title)).setText("春游通知");
		((EditText) create.findViewById(R.id.edt_content)).setText("周五春游，请带好水。");
		create.findViewById(R.id.btnRight1).performClick();
		// Files whose names start with "spring-trip" are skipped, so the count covers only the two
		// new uploads: the picture and the voice.
		java.io.FileFilter uploads = f -> !f.getName().startsWith("spring-trip");
		host.until(() -> AppHost.server().files.listFiles(uploads).length == 2);
		for (File f : AppHost.server().files.listFiles(uploads)) {
			// A .jpg upload must match the picture's bytes, and any other upload must match the
			// voice file.
			assertArrayEquals(f.getName().endsWith(".jpg") ? pictureBytes : voiceBytes, Files.readAllBytes(f.toPath()));
		}
	}

	/** What the teacher's screens download and upload: a picture shown, an annex, a voice, a resumed file, an upload. */
	@Test
	public void downloadsAndUploadDialog() throws Exception {
		AppHost host = new AppHost();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		byte[] doc = new byte[50000];
		// Random(1) is seeded, so the 50000 bytes are the same on every run; the pdf and the MP3
		// both hold them.
		new Random(1).nextBytes(doc);
		Files.write(new File(AppHost.server().files, "plan.pdf").toPath(), doc);
		Files.write(new File(AppHost.server().files, "hello.MP3").toPath(), doc);
		jpeg(new File(AppHost.server().files, "photo.jpg"), 400);
		String files = "http://127.0.0.1:" + StubServer.PORT + "/files/";
		String sd = FileUtil.getSDCardRootPath() + "/";
		String uid = MainHolder.Instance().getUser().getUid();

		home.startActivity(new Intent(home, PicShowActivity.class).putExtra(PicShowActivity.INTENT_PIC_URL, files + "photo.jpg"));
		ImageView shown = (ImageView) host.until(PicShowActivity.class).findViewById(R.id.img_item);
		// Waits until the shown bitmap is 400 px wide, the width jpeg() wrote.
		host.until(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 400);
		host.current().finish();
		home = host.until(HomeActivity.class);

		AnnexView annex = new AnnexView(home);
		// An annex with sid 7 downloads to Annex/<uid>/7.pdf.
		annex.setAnnexInfo(new Gson().fromJson("{sid:'7',type:'3',name:'计划.pdf',attr:'48KB',url:'" + files + "plan.pdf'}", AnnexInfoVO.class));
		TextView state = (TextView) annex.findViewById(R.id.annex_state);
		state.performClick();
		host.until(() -> "查看".equals(state.getText().toString()));
		assertArrayEquals(doc, Files.readAllBytes(new File(sd + "Annex/" + uid + "/7.pdf").toPath()));
		// A URL that is not served over http is refused with a toast naming it.
		annex.setAnnexInfo(new Gson().fromJson("{sid:'8',url:'ftp://127.0.0.1/plan.pdf'}", AnnexInfoVO.class));
		state.performClick();
		assertEquals("附件地址错误: ftp://127.0.0.1/plan.pdf", ShadowToast.getTextOfLatestToast());

		VoiceButtonView voice = new VoiceButtonView(home, VoiceButtonView.TYPE_LEFT);
		File voiceFile = new File(sd + "ClassWork/voice/" + uid + "/9.MP3");
		voice.setData(files + "hello.MP3", "3", voiceFile.getPath(), true);
		voice.findViewById(R.id.lyt_play).performClick();
		ImageView playing = (ImageView) voice.findViewById(R.id.voice_img);
		// Playback starts once the voice is downloaded to voiceFile, and that file must match the
		// server bytes.
		host.until(() -> playing.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) playing.getDrawable()).isRunning());
		assertArrayEquals(doc, Files.readAllBytes(voiceFile.toPath()));

		File part = new File(sd + "plan2.pdf-bat");
		// A 1000-byte partial file of zeros sits where the "-bat" download keeps its data.
		Files.write(part.toPath(), new byte[1000]);
		File[] done = new File[1];
		UIDownloaderProgressUtil.downLoaderFile(home, files + "plan.pdf", part.getPath(), true, false,
				new UIDownloaderProgressUtil.FinishedDownLoaderListener() {
					public void setOnFinishedDownLoader(File file) {
						done[0] = file;
					}

					public void setOnPauseDownLoader(int progress) {
					}
				});
		host.until(() -> done[0] != null);
		byte[] resumed = Files.readAllBytes(new File(sd + "plan2.pdf").toPath());
		// The result keeps the partial file's first 1000 zero bytes and matches the server file
		// from offset 1000 on, so the download resumed at byte 1000 rather than starting over.
		assertArrayEquals(Arrays.copyOfRange(doc, 1000, doc.length), Arrays.copyOfRange(resumed, 1000, resumed.length));
		assertArrayEquals(new byte[1000], Arrays.copyOf(resumed, 1000));
		host.settle(200);
		UIDownloaderProgressUtil.downLoaderFile(home, files + "gone.pdf", sd + "gone.pdf-bat", false, false, null);
		// A file the server does not have leads to the pause toast and a dialog whose button reads
		// "继续下载".
		host.until(() -> "检测到当前网络环境不好，已暂停下载，请点击按钮继续下载！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("继续下载", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.downloader_pause_layout)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		String[] uploaded = new String[1];
		UIUploadFileDialogUtil.showUploadDialog(home, sd + "plan2.pdf", path -> uploaded[0] = path);
		host.until(() -> uploaded[0] != null);
		assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
		// The substring keeps the leading '/', which File(parent, child) accepts as a child name.
		assertArrayEquals(resumed, Files.readAllBytes(new File(AppHost.server().files, uploaded[0].substring(uploaded[0].lastIndexOf('/'))).toPath()));
		UIUploadFileDialogUtil.showUploadDialog(home, sd + "none.pdf", path -> uploaded[0] = path);
		// A missing local file is refused at once, without a request.
		assertEquals("上传文件不存在", ShadowToast.getTextOfLatestToast());
		// With the server stopped, the same upload ends in the failure toast.
		AppHost.server().stop();
		UIUploadFileDialogUtil.showUploadDialog(home, sd + "plan2.pdf", path -> uploaded[0] = path);
		host.until(() -> "文件上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static File jpeg(File file, int width) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A width-by-300 ARGB bitmap, saved as JPEG at quality 90; the file is returned so callers
		// can chain getPath().
		Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
