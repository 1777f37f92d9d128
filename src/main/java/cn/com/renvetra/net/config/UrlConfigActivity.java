/*
 * Screen for viewing and replacing the server root that every UrlConstant server method prepends.
 * onCreate splits the current ROOT_URL into host, port and path fields. The OK handler rebuilds a
 * URL from the edited fields, and the default handler takes DEFAULT_URL; each writes its value to
 * ROOT_URL and closes the screen. Because the field is static, URLs built after that use the new
 * root.
 */
package cn.com.renvetra.net.config;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenbetor.youjiaxing.R;

public class UrlConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_config);

        // The three fields show host, port and path; the scheme is neither shown nor editable.
        EditText url = (EditText)findViewById(R.id.config_url);
        EditText port = (EditText)findViewById(R.id.config_port);
        EditText api = (EditText)findViewById(R.id.config_api_root);

        HttpData data = splitUrl(UrlConstant.ROOT_URL);

        url.setText(data.getUrl());
        port.setText(data.getPort());
        api.setText(data.getContent());
    }

    /**
     * Public and taking a View, the shape a layout onClick handler needs; it puts DEFAULT_URL back
     * as the root.
     */
    public void onConfigDefault(View v){
        EditText url = (EditText)findViewById(R.id.config_url);
        EditText port = (EditText)findViewById(R.id.config_port);
        EditText api = (EditText)findViewById(R.id.config_api_root);

        HttpData data = splitUrl(UrlConstant.DEFAULT_URL);

        url.setText(data.getUrl());
        port.setText(data.getPort());
        api.setText(data.getContent());
        UrlConstant.ROOT_URL = UrlConstant.DEFAULT_URL;
        finish();
    }

    public void onConfigOk(View v){
        EditText url = (EditText)findViewById(R.id.config_url);
        EditText port = (EditText)findViewById(R.id.config_port);
        EditText api = (EditText)findViewById(R.id.config_api_root);

        HttpData data = new HttpData(url.getText().toString(),port.getText().toString(),api.getText().toString());
        UrlConstant.ROOT_URL = data.toHttp();
        finish();
    }

    private HttpData splitUrl(String url){
        int schemeEnd = url.indexOf("//");
        String proto = url.substring(0,schemeEnd+2);

        int pathStart = url.indexOf("/",schemeEnd+2);

        // The search starts at the '//' itself, so the scheme's own colon, which sits just before
        // it, is skipped and only a port colon can match.
        int portColon = url.indexOf(":",schemeEnd);

        String host = url.substring(schemeEnd+2,pathStart);
        String port = "";
        if(portColon >= 0){
            host = host.substring(0,host.indexOf(":"));
            port = url.substring(portColon+1,pathStart);
        }
        // Content leaves out the leading slash; toHttp adds it back.
        String content = url.substring(pathStart+1);
        return new HttpData(proto,host,port,content);
    }

    /**
     * Holds the four parts of a root URL; url is the host alone, with no port or path.
     */
    private class HttpData{
        private String proto;
        private String url;
        private String port;
        private String content;

        public HttpData(String proto, String url,String port,String content) {
            this.proto = proto;
            this.url = url;
            this.port = port;
            this.content = content;
        }

        public HttpData(String url,String port,String content) {
            this.proto = "http://";
            this.url = url;
            this.port = port;
            this.content = content;
        }

        public String getProto() {
            return proto;
        }

        public String getUrl() {
            return url;
        }

        public String getPort() {
            return port;
        }

        public String getContent() {
            return content;
        }

        public String toHttp(){
            return proto+url+":"+port+"/"+content;
        }
    }
}
