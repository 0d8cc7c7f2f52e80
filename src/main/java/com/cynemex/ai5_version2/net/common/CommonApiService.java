/*
 * Declares the backend's POST endpoints for Retrofit. Each method posts its DTO as the request
 * body and gets a DataResponse wrapping the typed payload. The UI reaches these methods through
 * apiCall lambdas such as it.feedback(dto).
 */
package com.cynemex.ai5_version2.net.common;

import com.cynemex.ai5_version2.net.BaseDto;
import com.cynemex.ai5_version2.net.DataResponse;
import com.cynemex.ai5_version2.net.common.dto.AddFreeUseCountDto;
import com.cynemex.ai5_version2.net.common.dto.BaiduAccessTokenDto;
import com.cynemex.ai5_version2.net.common.dto.CreateOrderDto;
import com.cynemex.ai5_version2.net.common.dto.DeleteAccountDto;
import com.cynemex.ai5_version2.net.common.dto.FeedbackDto;
import com.cynemex.ai5_version2.net.common.dto.LoginDto;
import com.cynemex.ai5_version2.net.common.dto.OrderStatusDto;
import com.cynemex.ai5_version2.net.common.dto.ProductListDto;
import com.cynemex.ai5_version2.net.common.dto.RegisterDto;
import com.cynemex.ai5_version2.net.common.dto.ResetPasswordDto;
import com.cynemex.ai5_version2.net.common.dto.SmsDto;
import com.cynemex.ai5_version2.net.common.dto.TokenDto;
import com.cynemex.ai5_version2.net.common.vo.LoginVO;
import com.cynemex.ai5_version2.net.common.vo.OrderVO;
import com.cynemex.ai5_version2.net.common.vo.PayOrderVO;
import com.cynemex.ai5_version2.net.common.vo.ProductVO;
import com.cynemex.ai5_version2.net.common.vo.UserFeatureVO;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommonApiService {
    /**
     * The LoginVO carries the token together with the config map and the feature list, so one call
     * can seed the session.
     */
    @POST("api/login")
    DataResponse<LoginVO> login(@Body LoginDto dto);

    /**
     * Logs in again with a stored token instead of a password, and returns the same payload as
     * login.
     */
    @POST("api/loginByToken")
    DataResponse<LoginVO> loginByToken(@Body TokenDto dto);

    /**
     * Returns key/value system config, the same map shape that LoginVO.getConfig and
     * getConfigBoolean read.
     */
    @POST("api/config")
    DataResponse<Map<String, String>> config(@Body BaseDto dto);

    /**
     * RegisterActivity ignores the payload and acts only on success.
     */
    @POST("api/register")
    DataResponse<Object> register(@Body RegisterDto dto);

    @POST("api/sendSms")
    DataResponse<Object> sendSms(@Body SmsDto dto);

    @POST("api/resetPassword")
    DataResponse<Object> resetPassword(@Body ResetPasswordDto dto);

    /**
     * Returns the current feature grants; UserFeatureVO.isValid decides whether each one is still
     * usable.
     */
    @POST("api/userFeatures")
    DataResponse<List<UserFeatureVO>> userFeatures(@Body BaseDto dto);

    @POST("api/deleteAccount")
    DataResponse<Object> deleteAccount(@Body DeleteAccountDto dto);

    @POST("api/feedback")
    DataResponse<Object> feedback(@Body FeedbackDto dto);

    @POST("api/productList")
    DataResponse<List<ProductVO>> productList(@Body ProductListDto dto);

    /**
     * Returns the order number plus payInfo for the chosen PayTypeEnum channel.
     */
    @POST("api/createOrder")
    DataResponse<PayOrderVO> createOrder(@Body CreateOrderDto dto);

    /**
     * Takes the orderNo from createOrder and reports that order's PayStatusEnum.
     */
    @POST("api/orderStatus")
    DataResponse<OrderVO> orderStatus(@Body OrderStatusDto dto);

    /**
     * Returns the count as a bare integer payload.
     */
    @POST("api/useCount")
    DataResponse<Integer> useCount(@Body BaseDto dto);

    @POST("api/addUseCount")
    DataResponse<Integer> addUseCount(@Body AddFreeUseCountDto dto);

    /**
     * Returns the token string the backend issues for the given key and scene.
     */
    @POST("api/baiduAccessToken")
    DataResponse<String> baiduAccessToken(@Body BaiduAccessTokenDto dto);
}
