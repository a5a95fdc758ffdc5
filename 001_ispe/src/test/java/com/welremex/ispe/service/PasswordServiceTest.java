package com.welremex.ispe.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welremex.ispe.db.entity.Parameters;

import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.MOCK)
@ActiveProfiles("test")
public class PasswordServiceTest {
    @Autowired
    private ParametersService parametersService;
    @Autowired
    private PasswordService passwordService;

    /**
     * The argument order is digits, letters, length, lower case, upper case, special. The rules
     * are saved so that the generator reads them from the parameters.
     */
    private Parameters rules(int... r) {
        Parameters p = parametersService.getParameters();
        p.setSuperUserPwdMinDigits(r[0]);
        p.setSuperUserPwdMinLetters(r[1]);
        p.setSuperUserPwdMinLength(r[2]);
        p.setSuperUserPwdMinLowerCase(r[3]);
        p.setSuperUserPwdMinUpperCase(r[4]);
        p.setSuperUserPwdMinSpecial(r[5]);
        parametersService.update(p);
        return p;
    }

    /**
     * Public so that other tests can check generated passwords too. "Special" means any character
     * that is neither a letter nor a digit.
     */
    public static void assertMeets(String pwd, Parameters r) {
        assertTrue(count(pwd, Character::isDigit) >= r.getSuperUserPwdMinDigits(), pwd);
        assertTrue(count(pwd, Character::isLetter) >= r.getSuperUserPwdMinLetters(), pwd);
        assertTrue(pwd.length() >= r.getSuperUserPwdMinLength(), pwd);
        assertTrue(count(pwd, Character::isLowerCase) >= r.getSuperUserPwdMinLowerCase(), pwd);
        assertTrue(count(pwd, Character::isUpperCase) >= r.getSuperUserPwdMinUpperCase(), pwd);
        assertTrue(count(pwd, c -> !Character.isLetterOrDigit(c)) >= r.getSuperUserPwdMinSpecial(), pwd);
    }

    private static long count(String s, IntPredicate kind) {
        return s.chars().filter(kind).count();
    }

    @Test
    void meetsEachRuleAlone() {
        // Each rule is set to 15 on its own while the other five stay 0.
        for (int i = 0; i < 6; i++) {
            int[] r = new int[6];
            r[i] = 15;
            Parameters p = rules(r);
            assertMeets(passwordService.generatePassword(), p);
        }
    }

    @Test
    void meetsAllRulesTogetherWithinSapLength() {
        // 10 digits, 14 letters and 16 special characters add up to 40, the minimum length. The 14
        // letters must also cover 5 lower and 5 upper case. The password must hit 40 exactly, with
        // no extra characters.
        Parameters p = rules(10, 14, 40, 5, 5, 16);
        String pwd = passwordService.generatePassword();
        assertMeets(pwd, p);
        assertEquals(40, pwd.length());
    }

    @Test
    void withoutRulesMixesTwelveCharacters() {
        // With every rule at 0 the password is still 12 characters and mixes at least one digit,
        // one lower and one upper case letter.
        rules(0, 0, 0, 0, 0, 0);
        String pwd = passwordService.generatePassword();
        assertEquals(12, pwd.length());
        Parameters mixed = new Parameters();
        mixed.setSuperUserPwdMinDigits(1);
        mixed.setSuperUserPwdMinLowerCase(1);
        mixed.setSuperUserPwdMinUpperCase(1);
        assertMeets(pwd, mixed);
    }
}
