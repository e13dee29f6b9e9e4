/*
 * Fetches upload credentials from the stub server, uploads a small temporary file with
 * OssUploadUtil.updateFile, and checks the returned object key and the bytes that the stub object
 * store now holds under that key. One-element arrays carry results out of the anonymous callbacks,
 * and TestEnv.waitFor blocks until each one is filled.
 */
package cn.misatix.hookup.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.response.AliyunOssResp;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rxhttp.wrapper.param.RxHttp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OssUploadUtilTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void uploadLandsInTheObjectStoreUnderTheReturnedKey() throws Exception {
        AliyunOssResp[] sts = new AliyunOssResp[1];
        RxHttp.postForm("api/common/getAliOssSts")
                .add("code", new AliyunOssReq(3).encrypt())
                .asResponse(AliyunOssResp.class)
                .subscribe(new RequestListener<AliyunOssResp>() {
                    @Override
                    public void success(AliyunOssResp resp) {
                        sts[0] = resp;
                    }
                });
        TestEnv.waitFor(() -> sts[0] != null);
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        // Holds either the key or the Throwable, so a failed upload also ends the wait.
        // String.valueOf then turns the error into text that fails the prefix check and is shown
        // as the assertion message.
        Object[] got = new Object[1];
        OssUploadUtil.updateFile(photo.getPath(), sts[0], new Observer<String>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(String key) {
                got[0] = key;
            }

            public void onError(Throwable e) {
                got[0] = e;
            }

            public void onComplete() {
            }
        });
        TestEnv.waitFor(() -> got[0] != null);
        String key = String.valueOf(got[0]);
        assertTrue(key, key.startsWith("photo/") && key.endsWith(".jpg"));
        // Objects are stored under the bucket name, a slash and the key, for example BUCKET +
        // "/photo/x.jpg".
        assertArrayEquals(bytes, TestEnv.SERVER.store.objects.get(StubServer.BUCKET + "/" + key));
    }
}
