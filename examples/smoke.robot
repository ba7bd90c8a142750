*** Settings ***
Library    IonBotLibrary
Library    MkvLibrary
Library    MkvPeer

*** Test Cases ***
Smoke
    Mkvinit Set Variable    foo    bar    baz
    ${v}=    Mkvinit Get Variable    foo
    Should Be Equal    ${v}    bar baz
    Peer Start    PEER
    Publish Type    T    Bid:REAL    Qty:INT
    Publish Record    EUR.PRICE.PEER.R1    T    Bid=1.5    Qty=10
    ${name}=    Record Define    PEER    PRICE    EUR    R1
    Record Verify Fields    ${name}    Bid    1.5    Qty    10
    Record Subscribe    ${name}
    Application Stop
