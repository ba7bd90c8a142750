*** Settings ***
Documentation     IonBotLibrary: engine settings, the licence check, connections, OS processes
...               and the on-behalf-of services of JapiRepository.
Library           IonBotLibrary
Library           MkvPeer
Suite Teardown    Application Stop

*** Variables ***
${SCRIPT}         echo out1; echo out2; echo err1 >&2; exec sleep 30

*** Test Cases ***
Settings
    Mkvinit Set Host    127.0.0.1
    Mkvinit Set Port    7000
    Mkvinit Set User    robot
    Mkvinit Set Password    secret
    Mkvinit Set Component Name    IONBOT
    Mkvinit Set Log Level    3
    Mkvinit Set Listen Port    7100
    Mkvinit Set Variable    greeting    hello    world
    FOR    ${name}    ${value}    IN    cshost    127.0.0.1    csport    7000    user    robot
    ...    pwd    secret    COMPONENT    IONBOT    debug    3    listen    7100    Greeting    hello world
        ${got}=    Mkvinit Get Variable    ${name}
        Should Be Equal    ${got}    ${value}
    END
    Run Keyword And Expect Error    Setting Variable {nosuch} not found.    Mkvinit Get Variable    nosuch

Licence Check Refuses Application Start
    [Documentation]    The licence server refuses every key: each start ends after the one-minute login wait.
    Run Keyword And Expect Error    Application must be started first    Application Stop
    Run Keyword And Expect Error    Error: failed to Start the Mkv engine!    Application Start
    Run Keyword And Expect Error    Error: failed to Start the Mkv engine!    Application Start    MY_LICENCE
    Run Keyword And Expect Error    Error: You can specify at most 1 license.    Application Start    L1    L2

Peer Start, Connect And Disconnect
    Peer Start    IONBOT_PEER
    Publish Type    T    Px:REAL
    Publish Function    PEERA_Ping
    Publish Record    EUR.PRICE.PEERB.R1    T    Px=1.5
    Run Keyword And Expect Error    Mkv engine already started!    Application Start
    Application Connect    PEERA    in
    Application Connect    PEERB    out
    Run Keyword And Expect Error    Component {NOBODY} unknown to the daemon    Application Connect    NOBODY    in
    Application Disconnect    PEERA
    Application Disconnect    PEERB
    Wait For Idle    PEERA
    Wait For Idle    ${EMPTY}

Processes
    @{args}=    Create List    -c    ${SCRIPT}
    Run Process    sleeper    /bin/sh    ${TEMPDIR}    @{args}
    Run Process    echoer    /bin/echo    ${TEMPDIR}    hello    world
    Sleep    1s    the reads below take what the script has written by then
    ${out}=    Get Process Output    sleeper    1
    Should Be Equal    ${out}    out1
    ${out}=    Get Process Output    sleeper    1
    Should Be Equal    ${out}    out2
    ${err}=    Get Process Error    sleeper    1
    Should Be Equal    ${err}    err1
    Process Still Running    sleeper
    Run Keyword And Expect Error    Process {sleeper} hadn't terminated before timeout expired! {timeOut= 300 ms}
    ...    Wait Process Termination    sleeper    300ms
    Run Keyword And Expect Error    A process named {sleeper} is already registered*
    ...    Run Process    sleeper    /bin/sh    ${TEMPDIR}    @{args}
    Kill Process    sleeper
    Wait Process Termination    sleeper    2s
    Run Keyword And Expect Error    Process {sleeper} is dead!    Process Still Running    sleeper
    Wait Process Termination    echoer    2s
    ${out}=    Get Process Output    echoer    5
    Should Be Equal    ${out}    hello world
    Run Keyword And Expect Error    Process {nosuch} not found in map!    Get Process Output    nosuch    1

Register On Behalf Of
    API Reg On Behalf Of Listener Define    REG
    API Reg On Behalf Of Listener Call    REG    OBO_A    user    pwd    ${EMPTY}
    API Reg On Behalf Of Listener Call With Password Change    REG    OBO_B    user    pwd    newpwd    ${EMPTY}
    API Reg On Behalf Of Listener Call    REG    OBO_C    user    pwd    FEATURE_X
    API Reg On Behalf Of Listener Call    REG    OBO_A    user    pwd    ${EMPTY}
    ${res}=    API Reg On Behalf Of Listener Get Results    REG    2s
    Length Should Be    ${res}    4
    Should Be True    $res[0].getErrCode() == 0 and $res[1].getErrCode() == 0
    Should Match Regexp    ${res[0].getToken()}    ^[0-9a-f-]{36}$
    Should Not Be Equal    ${res[0].getToken()}    ${res[1].getToken()}
    Should Be Equal    ${res[2].getErrMsg()}    License refused by the license server
    Should Be Equal    ${res[3].getErrMsg()}    Component already registered
    Run Keyword And Expect Error    Listener {NOPE} not found!
    ...    API Reg On Behalf Of Listener Call    NOPE    OBO_D    user    pwd    ${EMPTY}

Unregister On Behalf Of
    ${tokens}=    Register    OBO_E    OBO_F    OBO_G
    API Un Reg On Behalf Of Listener Define    UNREG
    API Un Reg On Behalf Of Listener Call    UNREG    OBO_E    ${tokens}[0]
    API Un Reg On Behalf Of Listener Call    UNREG    OBO_F    wrong-token
    ${res}=    API Un Reg On Behalf Of Listener Get Results    UNREG    2s
    Length Should Be    ${res}    2
    Should Be True    $res[0].getErrCode() == 0 and $res[0].getToken() == $tokens[0]
    Should Be Equal    ${res[1].getErrMsg()}    Unknown token for the component
    API Un Reg On Behalf Of    OBO_G    ${tokens}[2]
    Run Keyword And Expect Error    ListenerId {UNREG} not found!
    ...    API Un Reg On Behalf Of Listener Get Results    UNREG    1s

Acquire By Feature Licence On Behalf Of
    ${tokens}=    Register    OBO_H
    API Acquire By Feature Lic On Behalf Of Listener Define    ACQ
    API Acquire By Feature Lic On Behalf Of Listener Call    ACQ    ${tokens}[0]    FEATURE_X    1
    API Acquire By Feature Lic On Behalf Of Listener Call    ACQ    ${tokens}[0]    FEATURE_Y    3
    ${res}=    API Acquire By Feature Lic On Behalf Of Listener Get Results    ACQ    2s
    Length Should Be    ${res}    2
    FOR    ${evt}    ${feature}    ${num}    IN    ${res[0]}    FEATURE_X    1    ${res[1]}    FEATURE_Y    3
        Should Be Equal    ${evt.getErrCode().getCode()}    ${-1}
        Should Be Equal    ${evt.getFeature()}    ${feature}
        Should Be Equal    ${evt.getToken()}    ${tokens}[0]
        Should Be True    $evt.getRequested() == ${num} and $evt.getAcquired() == 0
        Should Contain    ${evt.getErrMsg()}    refused ${num} x feature {${feature}}
    END
    Run Keyword And Expect Error    Listener {NOPE} not found!
    ...    API Acquire By Feature Lic On Behalf Of Listener Call    NOPE    ${tokens}[0]    FEATURE_X    1

Release By Feature Licence On Behalf Of
    API Release By Feature Lic On Behalf Of Listener Define    REL
    API Release By Feature Lic On Behalf Of Listener Call    REL    some-token    FEATURE_X    1
    API Release By Feature Lic On Behalf Of Listener Call    REL    some-token    FEATURE_Y    2
    ${res}=    API Release By Feature Lic On Behalf Of Get Results    REL    2s
    Length Should Be    ${res}    2
    Should Be True    $res[0].getLicense() == 'FEATURE_X' and $res[1].getLicense() == 'FEATURE_Y'
    Should Be True    $res[0].getErrCode() == 1
    Should Start With    ${res[1].getErrMsg()}    License not held
    API Release By Feature Lic On Behalf Of    some-token    FEATURE_X    1
    Run Keyword And Expect Error    ListenerId {NOPE} not found!
    ...    API Release By Feature Lic On Behalf Of Listener Call    NOPE    some-token    FEATURE_X    1

*** Keywords ***
Register
    [Arguments]    @{components}
    API Reg On Behalf Of Listener Define    TOKENS
    FOR    ${c}    IN    @{components}
        API Reg On Behalf Of Listener Call    TOKENS    ${c}    user    pwd    ${EMPTY}
    END
    ${res}=    API Reg On Behalf Of Listener Get Results    TOKENS    2s
    ${tokens}=    Evaluate    [r.getToken() for r in $res]
    [Return]    ${tokens}
