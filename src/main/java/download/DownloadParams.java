package download;

/**
 * What startDownload needs of a download that the page or the update check asks for.
 */
public class DownloadParams {
	public String url;
	public String userAgent;
	public String contentDisposition;
	public String mimeType;
	public DownloadParams(String url,String userAgent,String contentDisposition,String mimeType){ this.url=url; this.userAgent=userAgent; this.contentDisposition=contentDisposition; this.mimeType=mimeType; }
}
