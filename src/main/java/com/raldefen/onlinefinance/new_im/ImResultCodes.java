/*
 * Collects integer result codes as interface constants, which Java makes implicitly public, static
 * and final, so code reads them through the interface name or by implementing it. Nearly every
 * name repeats its value, and the constants sit in blocks that are not in numeric order. Being
 * compile-time constants, their values are copied into the classes that use them, so changing one
 * requires recompiling those classes.
 */
package com.raldefen.onlinefinance.new_im;

public interface ImResultCodes {

    /**
     * OK and TIME_OUT are the only names here that do not carry their own number.
     */
    int OK = 0;
    /**
     * TIME_OUT falls between CODE_1000 and CODE_1002 in value.
     */
    int TIME_OUT=1001;
    int CODE_1000 = 1000;
    int CODE_1002 = 1002;

    /**
     * CODE_20000 and CODE_20000_2 share the value 20000, so a comparison against either matches
     * the same code, and a switch cannot list both because duplicate case labels do not compile.
     */
    int CODE_20000 = 20000;
    /**
     * CODE_21015 is declared here, away from 21001 to 21014 further down.
     */
    int CODE_21015 = 21015;
    int CODE_20000_2 = 20000;
    int CODE_20001 = 20001;
    int CODE_20002 = 20002;

    /**
     * 20003 to 20012 continue 20001 and 20002; 20013 to 20038 are declared later, after the 20200
     * block.
     */
    int CODE_20003 = 20003;
    int CODE_20004 = 20004;
    int CODE_20005 = 20005;
    int CODE_20006 = 20006;
    int CODE_20007 = 20007;
    int CODE_20008 = 20008;
    int CODE_20009 = 20009;
    int CODE_20010 = 20010;
    int CODE_20011 = 20011;
    int CODE_20012 = 20012;
    /**
     * 20039 to 20042 are declared ahead of 20013 to 20038.
     */
    int CODE_20039 = 20039;
    int CODE_20040 = 20040;
    int CODE_20041 = 20041;
    int CODE_20042 = 20042;
    /**
     * The 20200 run stops at 20221 here; 20222 is declared later, beside 21011.
     */
    int CODE_20200 = 20200;
    int CODE_20201 = 20201;
    int CODE_20202 = 20202;
    int CODE_20203 = 20203;
    int CODE_20204 = 20204;
    int CODE_20205 = 20205;
    int CODE_20206 = 20206;
    int CODE_20207 = 20207;
    int CODE_20208 = 20208;
    int CODE_20209 = 20209;
    int CODE_20210 = 20210;
    int CODE_20211 = 20211;
    int CODE_20212 = 20212;
    int CODE_20213 = 20213;
    int CODE_20214 = 20214;
    int CODE_20215 = 20215;
    int CODE_20216 = 20216;
    int CODE_20217 = 20217;
    int CODE_20218 = 20218;
    int CODE_20219 = 20219;
    int CODE_20220 = 20220;
    int CODE_20221 = 20221;

    /**
     * 20013 to 20038, followed by 20412 to 20414, which come numerically after 20401 to 20411
     * declared below.
     */
    int CODE_20013 = 20013;
    int CODE_20014 = 20014;
    int CODE_20015 = 20015;
    int CODE_20016 = 20016;
    int CODE_20017 = 20017;
    int CODE_20018 = 20018;
    int CODE_20019 = 20019;
    int CODE_20020 = 20020;
    int CODE_20021 = 20021;
    int CODE_20022 = 20022;
    int CODE_20023 = 20023;
    int CODE_20024 = 20024;
    int CODE_20025 = 20025;
    int CODE_20026 = 20026;
    int CODE_20027 = 20027;
    int CODE_20028 = 20028;
    int CODE_20029 = 20029;
    int CODE_20030 = 20030;
    int CODE_20031 = 20031;
    int CODE_20032 = 20032;
    int CODE_20033 = 20033;
    int CODE_20034 = 20034;
    int CODE_20035 = 20035;
    int CODE_20036 = 20036;
    int CODE_20037 = 20037;
    int CODE_20038 = 20038;
    int CODE_20412 = 20412;
    int CODE_20413 = 20413;
    int CODE_20414 = 20414;

    /**
     * 20501 to 20512 form one unbroken block.
     */
    int CODE_20501 = 20501;
    int CODE_20502 = 20502;
    int CODE_20503 = 20503;
    int CODE_20504 = 20504;
    int CODE_20505 = 20505;
    int CODE_20506 = 20506;
    int CODE_20507 = 20507;
    int CODE_20508 = 20508;
    int CODE_20509 = 20509;
    int CODE_20510 = 20510;
    int CODE_20511 = 20511;
    int CODE_20512 = 20512;

    /**
     * 21001 to 21011 here, 21012 to 21014 at the end of the 20400 block, and 21015 near the top.
     */
    int CODE_21001 = 21001;
    int CODE_21002 = 21002;
    int CODE_21003 = 21003;
    int CODE_21004 = 21004;
    int CODE_21005 = 21005;
    int CODE_21006 = 21006;
    int CODE_21007 = 21007;
    int CODE_21008 = 21008;
    int CODE_21009 = 21009;
    int CODE_21010 = 21010;
    int CODE_21011 = 21011;
    int CODE_20222 = 20222;

    /**
     * 20301 to 20314, unbroken.
     */
    int CODE_20301 = 20301;
    int CODE_20302 = 20302;
    int CODE_20303 = 20303;
    int CODE_20304 = 20304;
    int CODE_20305 = 20305;
    int CODE_20306 = 20306;
    int CODE_20307 = 20307;
    int CODE_20308 = 20308;
    int CODE_20309 = 20309;
    int CODE_20310 = 20310;
    int CODE_20311 = 20311;
    int CODE_20312 = 20312;
    int CODE_20313 = 20313;
    int CODE_20314 = 20314;

    int CODE_20401 = 20401;
    int CODE_20402 = 20402;
    int CODE_20403 = 20403;
    int CODE_20404 = 20404;
    int CODE_20405 = 20405;
    int CODE_20406 = 20406;
    int CODE_20407 = 20407;
    int CODE_20408 = 20408;
    int CODE_20409 = 20409;
    int CODE_20410 = 20410;
    int CODE_20411 = 20411;
    int CODE_21012 = 21012;
    int CODE_21013 = 21013;
    int CODE_21014 = 21014;
    /**
     * 22024 to 22026 are declared before 22001 to 22023.
     */
    int CODE_22024 = 22024;
    int CODE_22025 = 22025;
    int CODE_22026 = 22026;

    /**
     * 23001 to 23023 here; 23024 and 23025 follow the 28000 block.
     */
    int CODE_23001 = 23001;
    int CODE_23002 = 23002;
    int CODE_23003 = 23003;
    int CODE_23004 = 23004;
    int CODE_23005 = 23005;
    int CODE_23006 = 23006;
    int CODE_23007 = 23007;
    int CODE_23008 = 23008;
    int CODE_23009 = 23009;
    int CODE_23010 = 23010;
    int CODE_23011 = 23011;
    int CODE_23012 = 23012;
    int CODE_23013 = 23013;
    int CODE_23014 = 23014;
    int CODE_23015 = 23015;
    int CODE_23016 = 23016;
    int CODE_23017 = 23017;
    int CODE_23018 = 23018;
    int CODE_23019 = 23019;
    int CODE_23020 = 23020;
    int CODE_23021 = 23021;
    int CODE_23022 = 23022;
    int CODE_23023 = 23023;

    int CODE_22001 = 22001;
    int CODE_22002 = 22002;
    int CODE_22003 = 22003;
    int CODE_22004 = 22004;
    int CODE_22005 = 22005;
    int CODE_22006 = 22006;
    int CODE_22007 = 22007;
    int CODE_22008 = 22008;
    int CODE_22009 = 22009;
    int CODE_22010 = 22010;
    int CODE_22011 = 22011;
    int CODE_22012 = 22012;
    int CODE_22013 = 22013;
    int CODE_22014 = 22014;
    int CODE_22015 = 22015;
    int CODE_22016 = 22016;
    int CODE_22017 = 22017;
    int CODE_22018 = 22018;
    int CODE_22019 = 22019;
    int CODE_22020 = 22020;
    int CODE_22021 = 22021;
    int CODE_22022 = 22022;
    int CODE_22023 = 22023;

    /**
     * 27001 to 27003 and 28001 to 28016 are declared before the 24000, 25000 and 26000 blocks.
     */
    int CODE_27001 = 27001;
    int CODE_27002 = 27002;
    int CODE_27003 = 27003;

    int CODE_28001 = 28001;
    int CODE_28002 = 28002;
    int CODE_28003 = 28003;
    int CODE_28004 = 28004;
    int CODE_28005 = 28005;
    int CODE_28006 = 28006;
    int CODE_28007 = 28007;
    int CODE_28008 = 28008;
    int CODE_28009 = 28009;
    int CODE_28010 = 28010;
    int CODE_28011 = 28011;
    int CODE_28012 = 28012;
    int CODE_28013 = 28013;
    int CODE_28014 = 28014;
    int CODE_28015 = 28015;
    int CODE_28016 = 28016;

    int CODE_23024 = 23024;
    int CODE_23025 = 23025;

    /**
     * 24001 to 24010, 25001 to 25005 and 26001 to 26008 close the list.
     */
    int CODE_24001 = 24001;
    int CODE_24002 = 24002;
    int CODE_24003 = 24003;
    int CODE_24004 = 24004;
    int CODE_24005 = 24005;
    int CODE_24006 = 24006;
    int CODE_24007 = 24007;
    int CODE_24008 = 24008;
    int CODE_24009 = 24009;
    int CODE_24010 = 24010;

    int CODE_25001 = 25001;
    int CODE_25002 = 25002;
    int CODE_25003 = 25003;
    int CODE_25004 = 25004;
    int CODE_25005 = 25005;

    int CODE_26001 = 26001;
    int CODE_26002 = 26002;
    int CODE_26003 = 26003;
    int CODE_26004 = 26004;
    int CODE_26005 = 26005;
    int CODE_26006 = 26006;
    int CODE_26007 = 26007;
    int CODE_26008 = 26008;


}
