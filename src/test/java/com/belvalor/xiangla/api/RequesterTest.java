package com.belvalor.xiangla.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.UserCenterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RequesterTest extends AppHarness {

    @Test
    public void loginGoesToTheServerAndBack() throws Exception {
        Backend.User u = AppHarness.newUser("secret1");
        ApiResponse response = MarketApi.execute(login(u.phone, "secret1"));
        assertEquals(1000, response.getResultCode());
        @SuppressWarnings("unchecked")
        LoginResult result = ((ResultResponse<LoginResult>) response).getResult();
        assertNotNull(result.getSessionId());
    }

    @Test
    public void wrongPasswordComesBackAsAnError() throws Exception {
        Backend.User u = AppHarness.newUser("secret1");
        ApiResponse response = MarketApi.execute(login(u.phone, "wrong"));
        assertEquals(2005, response.getResultCode());
        assertEquals("用户名或密码错误", response.getResultDesc());
    }

    @Test
    public void storedSessionIsAttached() throws Exception {
        Backend.User u = AppHarness.loggedIn();
        ApiRequest request = new ApiRequest();
        request.setMethodName("userCenter");
        @SuppressWarnings("unchecked")
        ResultResponse<UserCenterResult> response = (ResultResponse<UserCenterResult>) MarketApi.execute(request);
        assertEquals(u.phone, response.getResult().getAccount());
    }

    @Test
    public void methodNeedingLoginRefusesWithoutSession() throws Exception {
        ApiRequest request = new ApiRequest();
        request.setMethodName("userCenter");
        assertEquals(1002, MarketApi.execute(request).getResultCode());
    }
}
