/*
 * Reports role and analytics data for the channel and turns each outcome into a DataCallback
 * result. submitRoleInfo forwards the role fields to KyzhLib.pushRoleInfo and maps its listener
 * onto onSuccess or onFailure. The other reporting methods build a parameter map and pass it to
 * submitDataEvent; submitExtendData starts its own thread instead. Both paths wait briefly on a
 * new thread, then call onSuccess without sending the map anywhere in this code. Every failure
 * reports code -1, and callbacks from those threads run off the caller's thread.
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import android.content.Context;

import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.interfaces.IDataProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.core.model.RoleInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * KyzhSDK数据提供者实现
 */
public class KyzhDataProvider implements IDataProvider {
    
    private static final String TAG = "KyzhDataProvider";
    private static final LogU logU = LogU.getInstance(TAG);
    
    private Context context;
    private ChannelConfig config;
    
    public KyzhDataProvider(Context context, ChannelConfig config) {
        this.context = context;
        this.config = config;
    }
    
    @Override
    public void submitRoleInfo(RoleInfo roleInfo, DataCallback callback) {
        // roleInfo is dereferenced before the try, so a null argument throws to the caller and the
        // callback is never called.
        logU.d("提交角色信息: " + roleInfo.toString());
        
        // Null name, id and server strings are sent as empty strings, and the numeric level and
        // power are converted to text, so level 30 is sent as "30".
        try {
            // 使用KyzhLib提交角色信息
            KyzhLib.pushRoleInfo(
                roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "",
                roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "",
                String.valueOf(roleInfo.getRoleLevel()),
                String.valueOf(roleInfo.getCombatPower()),
                roleInfo.getServerId() != null ? roleInfo.getServerId() : "",
                roleInfo.getServerName() != null ? roleInfo.getServerName() : "",
                new GuestLoginListener() {
                    // The first callback argument is the fixed string "submitRoleInfo" on every
                    // path of this method.
                    @Override
                    public void success() {
                        logU.d("角色信息提交成功");
                        if (callback != null) {
                            callback.onSuccess("submitRoleInfo", "角色信息提交成功");
                        }
                    }
                    
                    @Override
                    public void error(String errMsg) {
                        logU.e("角色信息提交失败: " + errMsg);
                        if (callback != null) {
                            callback.onFailure("submitRoleInfo", -1, "提交失败: " + errMsg);
                        }
                    }
                }
            );
            
        } catch (Exception e) {
            // Only exceptions thrown while calling pushRoleInfo land here; later errors come
            // through the listener's error method.
            logU.e("角色信息提交异常", e);
            if (callback != null) {
                callback.onFailure("submitRoleInfo", -1, "提交异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void submitExtendData(String eventName, Map<String, Object> eventData, DataCallback callback) {
        // A null eventData throws here, outside the try, so it reaches the caller rather than the
        // callback.
        logU.d("提交扩展数据，事件: " + eventName + ", 数据: " + eventData.toString());
        
        // Starts a new thread per call that sleeps 300 ms, then reports success keyed by
        // eventName. eventData is only logged.
        try {
            // 模拟异步操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        
                        logU.d("扩展数据提交成功");
                        if (callback != null) {
                            callback.onSuccess(eventName, "扩展数据提交成功");
                        }
                        
                    } catch (Exception e) {
                        // Reached if the sleep is interrupted; the callback then gets onFailure on
                        // this worker thread.
                        logU.e("扩展数据提交异常", e);
                        if (callback != null) {
                            callback.onFailure(eventName, -1, "提交异常: " + e.getMessage());
                        }
                    }
                }
            }).start();
            
        } catch (Exception e) {
            // Only a failure to start the thread reaches this catch.
            logU.e("提交扩展数据异常", e);
            if (callback != null) {
                callback.onFailure(eventName, -1, "提交异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public boolean isDataSupported() {
        // Always true for this channel.
        return true;
    }
    
    @Override
    public void reportUserAction(String action, Map<String, String> params, DataCallback callback) {
        // As in the other reporting methods, a null map throws before the try and never reaches
        // the callback.
        logU.d("上报用户行为，行为: " + action + ", 参数: " + params.toString());
        
        // The action string becomes the event name, so callbacks report it, not "userAction",
        // which is only the category.
        try {
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("userAction", action, params, callback);
            
        } catch (Exception e) {
            // submitDataEvent only starts a thread, so this catch sees failures such as thread
            // creation, not reporting errors.
            logU.e("上报用户行为异常", e);
            if (callback != null) {
                callback.onFailure(action, -1, "上报异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void reportGameEvent(String eventType, Map<String, Object> eventParams, DataCallback callback) {
        logU.d("上报游戏事件，事件类型: " + eventType + ", 参数: " + eventParams.toString());
        
        try {
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("gameEvent", eventType, eventParams, callback);
            
        } catch (Exception e) {
            logU.e("上报游戏事件异常", e);
            if (callback != null) {
                callback.onFailure(eventType, -1, "上报异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void setUserProperties(Map<String, Object> properties, DataCallback callback) {
        logU.d("设置用户属性: " + properties.toString());
        
        // Success callbacks report "setProperties", while this method's own catch reports
        // "setUserProperties".
        try {
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("userProperties", "setProperties", properties, callback);
            
        } catch (Exception e) {
            logU.e("设置用户属性异常", e);
            if (callback != null) {
                callback.onFailure("setUserProperties", -1, "设置异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void levelStart(String levelId, String levelName, DataCallback callback) {
        logU.d("开始关卡，关卡ID: " + levelId + ", 关卡名称: " + levelName);
        
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("level_id", levelId);
            params.put("level_name", levelName);
            // Timestamps are System.currentTimeMillis values, in milliseconds since the epoch. The
            // callback is keyed by levelId, not by "levelStart".
            params.put("start_time", System.currentTimeMillis());
            
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("levelStart", levelId, params, callback);
            
        } catch (Exception e) {
            logU.e("开始关卡异常", e);
            if (callback != null) {
                callback.onFailure("levelStart", -1, "上报异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void levelComplete(String levelId, String levelName, String result, DataCallback callback) {
        logU.d("完成关卡，关卡ID: " + levelId + ", 关卡名称: " + levelName + ", 结果: " + result);
        
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("level_id", levelId);
            params.put("level_name", levelName);
            params.put("result", result);
            // result is stored as given, so a null value is kept in the map.
            params.put("complete_time", System.currentTimeMillis());
            
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("levelComplete", levelId, params, callback);
            
        } catch (Exception e) {
            logU.e("完成关卡异常", e);
            if (callback != null) {
                callback.onFailure("levelComplete", -1, "上报异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void setUserLevel(int level, DataCallback callback) {
        logU.d("设置用户等级: " + level);
        
        try {
            Map<String, Object> params = new HashMap<>();
            // The level also becomes the event name as text, so level 5 reaches the callback as
            // "5".
            params.put("user_level", level);
            params.put("update_time", System.currentTimeMillis());
            
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("userLevel", String.valueOf(level), params, callback);
            
        } catch (Exception e) {
            logU.e("设置用户等级异常", e);
            if (callback != null) {
                callback.onFailure("setUserLevel", -1, "设置异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public void setPaidAmount(double amount, String currency, DataCallback callback) {
        logU.d("设置付费金额: " + amount + " " + currency);
        
        try {
            Map<String, Object> params = new HashMap<>();
            // The event name is String.valueOf(amount), so 6 becomes "6.0" and 0.99 stays "0.99".
            // currency is stored unchecked.
            params.put("paid_amount", amount);
            params.put("currency", currency);
            params.put("update_time", System.currentTimeMillis());
            
            // 使用现有的 submitDataEvent 方法
            submitDataEvent("paidAmount", String.valueOf(amount), params, callback);
            
        } catch (Exception e) {
            logU.e("设置付费金额异常", e);
            if (callback != null) {
                callback.onFailure("setPaidAmount", -1, "设置异常: " + e.getMessage());
            }
        }
    }
    
    /**
     * 通用数据事件提交方法
     * @param category 事件类别
     * @param eventName 事件名称
     * @param params 事件参数
     * @param callback 回调
     */
    private void submitDataEvent(final String category, final String eventName, 
                               final Map<String, ?> params, final DataCallback callback) {
        // Each call starts its own thread, waits 200 ms and reports success keyed by eventName.
        // category is only logged and params is not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 模拟异步操作
                    Thread.sleep(200);
                    
                    logU.d("数据事件提交成功，类别: " + category + ", 事件: " + eventName);
                    if (callback != null) {
                        callback.onSuccess(eventName, "数据提交成功");
                    }
                    
                } catch (Exception e) {
                    // Mainly an interrupted sleep ends here; the failure is reported on the worker
                    // thread with code -1.
                    logU.e("数据事件提交异常", e);
                    if (callback != null) {
                        callback.onFailure(eventName, -1, "提交异常: " + e.getMessage());
                    }
                }
            }
        }).start();
    }
}
