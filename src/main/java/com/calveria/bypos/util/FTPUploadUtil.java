/*
 * Uploads one local file over FTP into the YunPosDB directory and reports the result as a string
 * code. Both methods work through the static ftpClient, which ftpUpload replaces on each call and
 * always disconnects before returning. createMultiDirectory uses whatever client that field holds
 * and returns false while it is null.
 */
package com.calveria.bypos.util;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUploadUtil {


    /**
     * Reassigned on every ftpUpload call and shared with createMultiDirectory.
     */
    private static FTPClient ftpClient;

    /**
     * Description: 向FTP服务器上传文件
     *
     * @param fileNamePath  文件路径
     * @param fileName	  文件名称
     * @param url FTP服务器hostname
     * @param port FTP服务器端口
     * @param username FTP登录账号
     * @param password FTP登录密码
     * @return 上传完成返回1，登录失败返回0，发生异常返回-1
     */
    public static String ftpUpload(String url, String port, String username, String password,String fileNamePath, String fileName) {
        // Stays "0" when login, the reply code or the transfer fails, "1" once storeFile has stored
        // the file, and "-1" on an IOException.
        String message = "0";
        ftpClient = new FTPClient();
        FileInputStream fis = null;
        try {
            // port is parsed from a string; a non-numeric value throws NumberFormatException,
            // which is not an IOException and so passes the catch, though finally still
            // disconnects.
            ftpClient.connect(url, Integer.parseInt(port));
            boolean loginResult = ftpClient.login(username, password);
            int returnCode = ftpClient.getReplyCode();
            // Both the login result and the latest reply code must show success before any
            // transfer is tried; otherwise the method returns "0".
            if (loginResult && FTPReply.isPositiveCompletion(returnCode)){
                // The path is relative to the login directory, and the result of the change is not
                // checked.
                ftpClient.changeWorkingDirectory("YunPosDB/");
                ftpClient.setBufferSize(1024);

                ftpClient.setControlEncoding("UTF-8");

                // 设置文件类型（二进制）
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

                // 被动模式
                ftpClient.enterLocalPassiveMode();

                // The local path is plain concatenation, so fileNamePath must end with a
                // separator; a missing file throws FileNotFoundException, which yields "-1".
                fis = new FileInputStream(fileNamePath+fileName);

                // 上传文件
                if (ftpClient.storeFile(fileName, fis)) {
                    message = "1";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            message = "-1";
        } finally {
            try {
                // Runs on every path, including a failed login; an error while disconnecting is
                // rethrown as RuntimeException, so no code is returned.
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }
        }
        return message;
    }


    /**
     * 逐级创建服务器文件夹
     * @param remote
     * @return
     */
    private boolean createMultiDirectory(String remote) {
        // Walks remote one segment at a time from the server root, creating each segment it cannot
        // enter; any failed create or enter, or an IOException, gives false.
        if (ftpClient == null)
            return false;
        try {

            String directory = remote;
            String[] directoryArray = directory.split("/");
            ftpClient.changeWorkingDirectory("/");

            // 逐级创建目录
            for (int i = 1; directoryArray != null && i < directoryArray.length; i++) {

                if (!ftpClient.changeWorkingDirectory(directoryArray[i])) {
                    if (ftpClient.makeDirectory(directoryArray[i])) {
                        if(!ftpClient.changeWorkingDirectory(directoryArray[i])){
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
