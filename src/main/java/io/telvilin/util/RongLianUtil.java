/*
 * Sends a templated SMS through a REST API. init loads the account id, token, base URL, app id and
 * template id from a properties file into static fields, and sendSMS must come after it. sendSMS
 * puts the code and minutes into a JSON body, signs the URL with an MD5 of id, token and
 * timestamp, sends the id and the same timestamp in Base64 as the Authorization header, and reads
 * the reply's status code to decide success.
 */
package io.telvilin.util;

import io.telvilin.model.ronglian.SMSRequestModel;
import io.telvilin.model.ronglian.SMSResultModel;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.entity.ContentType;
import org.apache.logging.log4j.LogManager;

public class RongLianUtil {

    /*账号Id*/
    public static String accountsid;

    /*账号授权令牌*/
    public static String autotoken;

    /*REST API接口地址*/
    public static String baseurl;

    /*应用Id*/
    public static String appid;

    /*模板Id*/
    public static String templateid;

    /**
     * A null configuration throws NullPointerException, which is caught and gives false; a missing
     * key only leaves its field null and still returns true.
     */
    public static boolean init(String configPath) {
        try {
            Configuration configuration = ConfigurationUtil.getConfiguration(configPath);
            accountsid = configuration.getString("accountsid");
            autotoken = configuration.getString("autotoken");
            baseurl = configuration.getString("baseurl");
            appid = configuration.getString("appid");
            templateid = configuration.getString("templateid");
            return true;
        } catch (Exception ex) {
            LogManager.getLogger().error(ex.toString());
            return false;
        }
    }

    public static String getSigParameter(String datetime) {
        // The signature is the MD5 of accountsid, autotoken and the timestamp joined without
        // separators.
        String ciphertext = SecurityUtil.encrypt(accountsid + autotoken + datetime, SecurityUtil.AlgorithmType.MD5);
        if (StringUtils.isEmpty(ciphertext)) {
            // An empty result still builds the URL, with an empty sig value.
            return "";
        }
        return ciphertext;
    }

    public static String getAuthorization(String datetime) {
        // Encodes "accountsid:datetime" using the platform's default charset.
        return Base64.encodeBase64String((accountsid + ":" + datetime).getBytes());
    }

    public static boolean sendSMS(String telephone, String validateCode, String minute) {
        try {
            SMSRequestModel smsRequestModel = new SMSRequestModel();
            smsRequestModel.setTo(telephone);
            smsRequestModel.setAppId(appid);
            smsRequestModel.setTemplateId(templateid);
            List<String> datas = new ArrayList<>();
            // Order matters: the template's first placeholder receives validateCode and the second
            // receives minute.
            datas.add(validateCode);
            datas.add(minute);
            smsRequestModel.setDatas(datas);

            String json = SystemUtil.getObjectMapper().writeValueAsString(smsRequestModel);
            // A 14-digit timestamp from year down to second; one value is used for both sig and
            // Authorization, so the two always agree.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            String datetime = LocalDateTime.now().format(dateTimeFormatter);
            // Fixed path under baseurl, with the account id and signature built into it.
            String url = baseurl + "/2013-12-26/Accounts/" + accountsid + "/SMS/TemplateSMS?sig=" + getSigParameter(datetime);

            Map<String, String> mapHeader = new HashMap<>();
            // Asks for a JSON reply encoded in UTF-8.
            mapHeader.put(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8).toString());
            mapHeader.put(HttpHeaders.AUTHORIZATION, getAuthorization(datetime));

            String result = HttpUtil.doPost(url, mapHeader, json, ContentType.APPLICATION_JSON);
            // A reply that cannot be parsed throws, and the catch turns that into false.
            SMSResultModel smsResultModel = SystemUtil.getObjectMapper().readValue(result, SMSResultModel.class);
            // Success only when the status code is exactly "000000"; a null code throws and is
            // reported as false.
            return smsResultModel.getStatusCode().equals("000000");
        } catch (Exception ex) {
            LogManager.getLogger().error(ex.toString());
        }
        return false;
    }
}
