/*
 * Looks up an asset code and returns one of three result types, chosen by the reply's "name"
 * field. The reply is parsed twice with Gson: first into a generic map to read "name", then into
 * the matching class. "zc" gives CaptureResultZc, "fj" gives CaptureResultFj, and an absent or
 * JSON-null name gives CaptureEquip. Any other name, or a non-JSON body, leaves the result null,
 * and request or parse errors become AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.CaptureEquip;
import cn.com.belterix.clover.entity.CaptureResultFj;
import cn.com.belterix.clover.entity.CaptureResultZc;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PropertyApiImpl implements PropertyApi {
    
    private String baseUrl;
    private String token;
    private HttpUtils httpUtils;

    public PropertyApiImpl() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * 获取资产信息
     * @param code
     * @param page
     * @return
     */
    @Override
    public Object getPropertyInfo(String code, String page) throws AlbumConnectException {
        Object result = null;
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/zc/queryAssetInfo.do").toString();
        Map<String, Object> params = new HashMap<>();
        params.put("lsh", code);
        // code always goes out as lsh, while page is optional and sent only when non-empty.
        if(!StringUtils.isEmpty(page))
            params.put("page", page);
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                // This first parse exists only to read the discriminating field; the typed parse
                // below reads the same string again.
                Map<String, Object> map = gson.fromJson(jsonString, new TypeToken<Map<String, Object>>(){}.getType());
                if(map.containsKey("name")&&"zc".equals(map.get("name"))){//财产
                    result = gson.fromJson(jsonString, CaptureResultZc.class);
                }else if(map.containsKey("name")&&"fj".equals(map.get("name"))){//房间
                    result = gson.fromJson(jsonString, CaptureResultFj.class);
                }else if(map.get("name")==null){//设备
                    result = gson.fromJson(jsonString, CaptureEquip.class);
                }
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }

}
