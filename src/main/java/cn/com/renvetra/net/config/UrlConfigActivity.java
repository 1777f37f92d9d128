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

        EditText url = (EditText)findViewById(R.id.config_url);
        EditText port = (EditText)findViewById(R.id.config_port);
        EditText api = (EditText)findViewById(R.id.config_api_root);

        HttpData data = splitUrl(UrlConstant.ROOT_URL);

        url.setText(data.getUrl());
        port.setText(data.getPort());
        api.setText(data.getContent());
    }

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
        HttpData data;

        int fir = url.indexOf("//");
        String proto = url.substring(0,fir+2);

        int last = url.indexOf("/",fir+2);

        int firPort = url.indexOf(":",fir);

        String url2 = url.substring(fir+2,last);
        String port = "";
        if(firPort >= 0){
            url2 = url2.substring(0,url2.indexOf(":"));
            port = url.substring(firPort+1,last);
        }
        String content = url.substring(last+1);
        data = new HttpData(proto,url2,port,content);

        return data;
    }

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
