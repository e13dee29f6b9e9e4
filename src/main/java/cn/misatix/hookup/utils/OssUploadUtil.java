package cn.misatix.hookup.utils;

import android.content.Context;

import cn.misatix.hookup.net.response.AliyunOssResp;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Uploads local files to Aliyun OSS with the STS credentials from api/common/getAliOssSts, off the
 * main thread. The observer gets, on the main thread, each file's object key (fileDir + uuid.ext).
 */
public class OssUploadUtil {

    public static void updateFile(String localPath, AliyunOssResp sts, Observer<String> observer) {
        upload(Collections.singletonList(localPath), sts).map(keys -> keys.get(0)).subscribe(observer);
    }

    public static void updateFile(List<String> localPaths, AliyunOssResp sts, Observer<List<String>> observer) {
        upload(localPaths, sts).subscribe(observer);
    }

    private static Observable<List<String>> upload(List<String> localPaths, AliyunOssResp sts) {
        // taken on the caller's (main) thread: Utils' first lookup of the app cannot run on a worker
        Context app = Utils.getApp();
        return Observable.fromCallable(() -> {
            OSS oss = new OSSClient(app, sts.getEndPoint(),
                    new OSSStsTokenCredentialProvider(sts.getAccessKey(), sts.getAccessKeySecret(), sts.getSecurityToken()));
            List<String> keys = new ArrayList<>();
            for (String path : localPaths) {
                String key = sts.getFileDir() + UUID.randomUUID() + "." + FileUtils.getFileExtension(path);
                oss.putObject(new PutObjectRequest(sts.getBucketName(), key, path));
                keys.add(key);
            }
            return keys;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
