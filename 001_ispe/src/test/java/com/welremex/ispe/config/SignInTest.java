package com.welremex.ispe.config;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.*;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.UiTestBase;

import javax.servlet.ServletException;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.*;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

class SignInTest extends UiTestBase {

    @Autowired
    private WebApplicationContext wac;

    private MockMvc mvc;

    @BeforeEach
    void setUpMvc() {
        // springSecurity() puts the filter chain into MockMvc, so formLogin, session
        // authentication and redirects behave as in the running app.
        mvc = MockMvcBuilders.webAppContextSetup(wac).apply(springSecurity()).build();
    }

    @Test
    void adminSignsInAndOut() throws Exception {
        // Admin is expected to hold both ADMIN and SUPERVISOR.
        MvcResult result = mvc.perform(formLogin().user("admin").password("pwd"))
                .andExpect(authenticated().withRoles("ADMIN", "SUPERVISOR")).andReturn();
        // Logs out in the session from the login, so unauthenticated() checks that this session
        // lost its authentication.
        mvc.perform(get("/logout").session((MockHttpSession) result.getRequest().getSession()))
                .andExpect(redirectedUrl("/login?logout"))
                .andExpect(unauthenticated());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        mvc.perform(formLogin().user("admin").password("wrong"))
                .andExpect(unauthenticated())
                .andExpect(redirectedUrl("/login?error"));
    }

    @Test
    void inactivePersonCannotSignIn() throws Exception {
        Person person = newPerson(Role.USER);
        person.setActive(false);
        // Saved inactive before the attempt, so the login must fail although the person exists.
        persons.save(person);
        mvc.perform(formLogin().user(person.getLoginName()).password("pwd")).andExpect(unauthenticated());
    }

    @Test
    void viewsNeedSignInButLoginPageAndVaadinRequestsDoNot() throws Exception {
        // Without sign-in, a view request is redirected to the absolute login URL.
        mvc.perform(get("/settings")).andExpect(redirectedUrl("http://localhost/login"));
        mvc.perform(get("/login")).andExpect(status().isOk()).andExpect(content().string(containsString("Please sign in")));
        // passes security and is forwarded to Vaadin's servlet, which MockMvc does not hold
        ServletException forwarded = assertThrows(ServletException.class,
                () -> mvc.perform(get("/").param("v-r", "heartbeat")));
        // The failure names springServlet. That shows the request passed security and reached the
        // forward to Vaadin.
        assertTrue(forwarded.getMessage().contains("springServlet"));
    }
}
