/*
 * Builds the "cfile.upload" request for an image. The constructor fills the metadata slots with a
 * 0 placeholder for size; prepareFileData then compresses the image, writes the byte count into
 * that slot and keeps type-prefixed Base64 text in fileData. The file body is not one of the
 * positional parameters and is reached through getFileData. The reply holds state, file id and
 * server path, read by index.
 */
package com.lorvotec.android.huban.struct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.util.Base64;

public class FileUploadRequest extends SingleRequests {
    /*
	   * 上传一个文件
	  */
    //应用编码 String 10000 Y
    //原文件名 String 500 N
    //文件名 String 500 N
    //Java:Obj 需要Base64 String Y
    //文件大小: 单位byte Number 10000 Y
    //文件类型 Number 2 Y
    //格式类型, 缺省json String 10 Y
    //当前系统支持的语言类型:目前以zh-CN为主 String Y
    //执行方法 String 100 Y
    //会话标识 String Y
    //版本号 Y

    private static final String REQ_METHOD = "cfile.upload";
    /**
     * "filedata" does not appear in requestParaName, so fileData is not sent as one of the
     * positional parameters.
     */
    public static final String REQ_DATA_TAG = "filedata";//as a special parameter need to handle

    /**
     * Starts empty, and only the Bitmap and path constructors fill it, so an instance built from
     * String[] returns "" from getFileData.
     */
    private String fileData = "";

	@Override
	protected void initRequestInfo() {
		// Index 4, "filesize", is the slot prepareFileData overwrites; reordering these names
		// means changing that hard-coded index as well.
		requestParaName = new String[]{
				"appcode",
				"filedesc",
                "filename",
            	"filepara",
				"filesize",
                "filetype",
				"format",
				"locale",
				"method",
				"session",
				"v"
			};
		requestParaIdentify =new Boolean[]{
				true,
				true,
                true,
			    true,
				true,
                true,
				true,
				true,
				true,
				true,
				true
			};
		
		// The getters read these three by index: 0 for state, 1 for file id and 2 for path.
		respondParaName = new String[]{
				"state",
                "fileid",
                "filepath"
			};
		
	}
	public FileUploadRequest(String[] para) {
		super(para);
		initRequestInfo();
	}

    //donot miss the parameter order
    public FileUploadRequest(String fDesc, String fname, String fPara, int fType, Bitmap data)
    {
        // The 0 at index 4 is only a placeholder; prepareFileData replaces it with the real size
        // after super has stored this array.
        super( new Object[]{
                    "100001",
                    fDesc,
                    fname,
                    fPara,
                    0,//set in prepare data function
                    fType,
                    "json",
                    "zh_CN",
                    REQ_METHOD,
                    CommonConfig.getSession(),
                    "1.0"
                });
        initRequestInfo();
        // prepareFileData must come after super, because it writes into requestParaValue, which
        // holds the array passed above.
        prepareFileData(data);
    }

    public FileUploadRequest(String fDesc, String fname, String fPara, int fType, String fPath)
    {
        super( new Object[]{
                "100001",
                fDesc,
                fname,
                fPara,
                0,//set in prepare data function
                fType,
                "json",
                "zh_CN",
                REQ_METHOD,
                CommonConfig.getSession(),
                "1.0"
        });
        initRequestInfo();
        prepareFileData(fPath);
    }

    private void prepareFileData(String path){
        String fileType = StaticFunction.getFileType(path);
        Bitmap bitmapOrg = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // PNG is chosen only when getFileType returns "png" in any case; any other type, such as
        // "jpg", is re-encoded as JPEG at quality 100, which PNG ignores because it is lossless.
        bitmapOrg.compress(fileType.compareToIgnoreCase("png")==0?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        // The size is the count of compressed raw bytes, not of the Base64 text: 3000 bytes sets
        // filesize to 3000, while the encoded body is about 4000 characters.
        requestParaValue[4] = ba.length;//save to array
        // The result is the type from getFileType, then "@", then the Base64 body, for example
        // "jpg@" followed by the encoded bytes.
        fileData = fileType + "@" + Base64.encodeBytes(ba);
    }

    private void prepareFileData(Bitmap bmp){
        //get compress image
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // A Bitmap carries no file type here, so it is always written as PNG, and the prefix is
        // fixed to "png" to match.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bao);
        byte[] ba = bao.toByteArray();
        requestParaValue[4] = ba.length;//save to array
        fileData = "png" + "@" + Base64.encodeBytes(ba);
    }
    public String getFileData(){
        return fileData;
    }

    public boolean getState() {
        // true only when the first reply value equals "true" ignoring case.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

    public String getFileID() {
        // Returns "" instead of failing when the reply has fewer than two values.
        if (respondParaValue != null && respondParaValue.length > 1) {
            return respondParaValue[1].toString();
        }
        return "";
    }

    public String getServerFilePath() {
        // Needs at least three reply values; otherwise it returns "".
        if (respondParaValue != null && respondParaValue.length > 2) {
            return respondParaValue[2].toString();
        }
        return "";
    }

}
