*** Settings ***
Documentation     MkvLibrary: records, monitoring records, chains, functions, no-wait functions,
...               message queues and input data, on input made by the MkvPeer stand-in.
Library           IonBotLibrary
Library           MkvLibrary
Library           MkvPeer
Suite Setup       Publish Input
Suite Teardown    Application Stop

*** Variables ***
${DATA}           | buyer | seller | qty |\n| s | s | i |\n| B1 | S1 | 10 |\n| B2 | S2 | 20 |

*** Test Cases ***
Records
    Publish Record    EUR.PRICE.PSRC.R1    Px    Bid=1.5    Qty=10    Trader=ann
    Publish Record    EUR.PRICE.PSRC.R2    Px    Bid=2.25    Qty=20    Trader=bob
    ${r1}=    Record Define    PSRC    PRICE    EUR    R1
    ${r2}=    Record Define    PSRC    PRICE    EUR    R2
    Should Be Equal    ${r1}    EUR.PRICE.PSRC.R1
    Record Set Timeout    ${r1}    2s
    Record Set Timeout    ${r2}    2s
    Record Max Size    ${r1}    10
    ${v1}=    Record Verify Fields    ${r1}    Bid    1.5    Qty    >=    10
    Record Subscribe    ${r1}
    Should Be Equal    ${v1.getFieldValue('Trader')}    ann
    Supply Record    EUR.PRICE.PSRC.R1    Bid=1.75    Trader=cy
    ${v2}=    Record Verify Fields    ${r1}    Bid    1.75    Trader    cy
    Should Be Equal As Integers    ${v2.getFieldValue('Qty')}    10
    Supply Record    EUR.PRICE.PSRC.R1    Qty=11
    Run Keyword And Expect Error    *Unsatisfied expectation*Nope ~ Field not supplied*
    ...    Record Verify Fields    ${r1}    Nope    1
    Run Keyword And Expect Error    Record with name EUR.PRICE.PSRC.NOPE not found
    ...    Record Subscribe    EUR.PRICE.PSRC.NOPE
    Record Close    ${r1}
    ${f}=    Record Define    PSRC    PRICE    EUR    R1
    Record Set Timeout    ${f}    1s
    Record Filter    ${f}    Trader    keep
    Record Subscribe    ${f}
    Supply Record    EUR.PRICE.PSRC.R1    Qty=4    Trader=drop
    Run Keyword And Expect Error    *Test timed out*    Record Verify Fields    ${f}    Qty    4
    Supply Record    EUR.PRICE.PSRC.R1    Qty=3    Trader=keep
    Record Verify Fields    ${f}    Qty    3
    Record Close    ${f}
    ${snap}=    Record Subscribe Waiting Snapshot Record    ${r2}
    Should Be Equal As Numbers    ${snap.getFieldValue('Bid')}    2.25
    Should Be Equal    ${snap.getFieldValue('Trader')}    bob
    Unpublish Record    EUR.PRICE.PSRC.R2
    Record Wait Unpublish    ${r2}
    ${none}=    Record Subscribe    ${r2}
    Should Be Equal    ${none}    ${None}

Monitoring Records
    FOR    ${n}    IN    M1    M2    M3    M4
        Publish Record    EUR.MON.PSRC.${n}    Px    Bid=0    Qty=0    Trader=x
    END
    ${m1}=    Monitoring Record Define    PSRC    MON    EUR    M1
    Monitoring Record Set Monitoring Type    ${m1}    UNORDERED    2s    Qty    3
    Monitoring Record Expect Supply    ${m1}    Qty    2
    Monitoring Record Expect Supply    ${m1}    Qty    1
    ${m2}=    Monitoring Record Define    PSRC    MON    EUR    M2
    Monitoring Record Set Monitoring Type    ${m2}    ORDERED
    Monitoring Record Expect Supply    ${m2}    Qty    1
    Monitoring Record Monitor Fields    ${m2}    Trader    x
    ${m3}=    Monitoring Record Define    PSRC    MON    EUR    M3
    Monitoring Record Set Monitoring Type    ${m3}    STRICT_UNORDERED
    Monitoring Record Max Size    ${m3}    20
    FOR    ${q}    IN    3    2    1    0
        Monitoring Record Expect Supply    ${m3}    Qty    ${q}
    END
    ${m4}=    Monitoring Record Define    PSRC    MON    EUR    M4
    Monitoring Record Set Monitoring Type    ${m4}    STRICT_ORDERED
    Monitoring Record Expect Supply    ${m4}    Qty    0
    Monitoring Record Expect Supply    ${m4}    Qty    1
    FOR    ${m}    IN    ${m1}    ${m2}    ${m3}    ${m4}
        Monitoring Record Start    ${m}
    END
    FOR    ${q}    IN    1    2    3
        Supply Record    EUR.MON.PSRC.M1    Qty=${q}
        Supply Record    EUR.MON.PSRC.M2    Qty=${q}
        Supply Record    EUR.MON.PSRC.M3    Qty=${q}
    END
    Supply Record    EUR.MON.PSRC.M4    Qty=1
    FOR    ${m}    IN    ${m1}    ${m2}    ${m3}    ${m4}
        Monitoring Record Stop    ${m}
    END
    ${events}=    Monitoring Record Get Monitored Events    ${m4}
    Length Should Be    ${events}    2
    Run Keyword And Expect Error    Unknown MonitoringType {SORTED}
    ...    Monitoring Record Set Monitoring Type    ${m1}    SORTED

Chains
    FOR    ${n}    ${t}    IN    1    a    2    b    3    c
        Publish Record    EUR.PRICE.PSRC.C${n}    Px    Bid=${n}    Qty=${n}    Trader=${t}
    END
    Publish Chain    EUR.CHAIN.PSRC.CH    EUR.PRICE.PSRC.C1    EUR.PRICE.PSRC.C2
    ${ch}=    Chain Define    PSRC    CHAIN    EUR    CH
    Chain Set Timeout    ${ch}    2s
    Chain Verify Download Start    ${ch}
    ${v}=    Chain Verify Record    ${ch}    Trader    a    Qty    1
    Chain Verify Record    ${ch}    Trader    b
    Chain Verify Download End    ${ch}
    Chain Subscribe    ${ch}
    Should Be Equal As Numbers    ${v.getFieldValue('Bid')}    1
    Add Record To Chain    EUR.CHAIN.PSRC.CH    EUR.PRICE.PSRC.C3
    ${v3}=    Chain Verify Record    ${ch}    Trader    c
    Should Be Equal As Integers    ${v3.getFieldValue('Qty')}    3
    Chain Close    ${ch}
    ${f}=    Chain Define    PSRC    CHAIN    EUR    CH
    Chain Set Timeout    ${f}    1s
    Chain Filter    ${f}    Trader    b
    Chain Verify Record    ${f}    Trader    b
    Chain Subscribe    ${f}
    Run Keyword And Expect Error    *Test timed out*    Chain Verify Record    ${f}    Trader    a
    Chain Close    ${f}
    ${ch}=    Chain Define    PSRC    CHAIN    EUR    CH
    Chain Set Timeout    ${ch}    2s
    ${names}=    Chain Subscribe Waiting Snapshot Records    ${ch}
    Should Be True    list($names) == ['EUR.PRICE.PSRC.C1', 'EUR.PRICE.PSRC.C2', 'EUR.PRICE.PSRC.C3']
    ${ch}=    Chain Define    PSRC    CHAIN    EUR    CH
    Chain Set Timeout    ${ch}    2s
    Chain Content Set Fields    ${ch}    Trader    Qty
    FOR    ${n}    ${t}    IN    1    a    2    b    3    c
        Chain Content Verify Record    ${ch}    ${t}    ${n}
    END
    Run Keyword And Expect Error    Wrong number of field values to chainVerifyRecordFields: expected 2 got 1
    ...    Chain Content Verify Record    ${ch}    a
    ${names}=    Chain Content Subscribe    ${ch}    1
    Length Should Be    ${names}    3
    Run Keyword And Expect Error    Chain with name EUR.CHAIN.PSRC.NOPE not found
    ...    Chain Subscribe    EUR.CHAIN.PSRC.NOPE

Functions
    Function Define    PSRC    Add    A    1    B    2
    Function Set Timeout    2s
    Function Set Var Args    x    3
    Function Verify Ret Code    0
    Function Verify Return    0    OK
    Function Verify Like Result    0:OK
    Function Verify Results    A    1    B    2    VarArgs    x,3
    ${res}=    Function Call
    Should Be Equal    ${res.getResultAsString('B')}    2
    Function Define    PSRC    Reject    Text    hello
    Function Set Timeout    2s
    Function Verify Return    7    Rejected
    ${res}=    Function Call
    Should Be Equal As Integers    ${res.getErrorCode()}    7
    Should Be Equal    ${res.getResultAsString('Text')}    hello
    Function Define    PSRC    Reject    Text    hello
    Function Set Timeout    2s
    Function Verify Ret Code    0
    Run Keyword And Expect Error    Error: Test timed out.*Expected Code 0*    Function Call
    Function Define    PSRC    Add    A    1    B
    Run Keyword And Expect Error    Function calls need an even number of parameters    Function Call
    Run Keyword And Expect Error    Expected results must be defined using key-value pairs.
    ...    Function Verify Results    A
    Function Define    PSRC    Later
    Function Set Timeout    1s
    Run Keyword And Expect Error    Object {PSRC_Later} not found    Function Wait Publish
    Publish Function    PSRC_Later
    Function Wait Publish
    Unpublish Function    PSRC_Later
    Function Wait Unpublish

No Wait Functions
    ${f1}=    No Wait Function Define    PSRC    Add    A    3    B    4
    ${f2}=    No Wait Function Define    PSRC    Reject    Text    bye
    ${id}=    No Wait Function Get Id    ${f1}
    ${same}=    No Wait Function Get Function    ${id}
    Should Be Equal    ${same}    ${f1}
    No Wait Function Set Timeout    ${f1}    2s
    No Wait Function Set Timeout    ${f2}    2s
    No Wait Function Set Var Args    ${id}    v1    v2
    No Wait Function Verify Results    ${f1}    A    3    VarArgs    v1,v2
    No Wait Function Verify Ret Code    ${f1}    0
    No Wait Function Verify Return    ${f2}    7    Rejected
    No Wait Function Verify Like Result    ${f2}    7:Rej
    No Wait Function Call    ${f1}
    No Wait Function Call    ${f2}
    ${r1}=    No Wait Function Execute Checks    ${f1}
    ${r2}=    No Wait Function Execute Checks    ${f2}
    Should Be Equal    ${r1.getResultAsString('B')}    4
    Should Be Equal    ${r2.getErrorMessage()}    Rejected
    ${f3}=    No Wait Function Define    PSRC    Add    A    5    B    6
    No Wait Function Set Timeout    ${f3}    2s
    No Wait Function Verify Ret Code    ${f3}    1
    No Wait Function Call    ${f3}
    Run Keyword And Expect Error    Error: Test timed out.*Expected Code 1*
    ...    No Wait Function Execute Checks    ${f3}

Queues
    Queue Add Record    Q1    O1    Ord    Price=10.5    Qty=100    Side=BUY
    Queue Add Record    Q1    O2    Ord    Price=11    Qty=200    Side=SELL
    ${q}=    Queue Define    QSRC    Open    QueueName    Q1
    Queue Set Timeout    ${q}    2s
    Queue Max Size    ${q}    50
    Queue Verify Batch Start    ${q}
    ${v1}=    Queue Verify Record    ${q}    Side    BUY    Qty    100
    ${v2}=    Queue Verify Record    ${q}    Ord_Id=O2    Price    11
    Queue Verify Batch End    ${q}
    ${res}=    Queue Call    ${q}
    Should Be Equal    ${res.getResultAsString('QueueName')}    Q1
    Should Be Equal As Numbers    ${v1.getFieldValue('Price')}    10.5
    Should Be Equal    ${v2.getFieldValue('Side')}    SELL
    ${n}=    Queue Get Num Recs    ${q}
    Should Be Equal As Integers    ${n}    2
    Queue Update Record    Q1    O1    Qty=150
    Queue Verify Record    ${q}    Qty    150    Side    BUY
    Queue Delete Record    Q1    O2
    Queue Verify Record Delete    ${q}    Side    SELL
    Queue Verify Record Doesnt Exist    ${q}    Side    HOLD
    Queue Send User Action    Q1    5    Please confirm
    Queue Verify User Action    ${q}    5    Please confirm
    Queue Verify User Action Doesnt Exist    ${q}    9    Never
    ${n}=    Queue Get Num Recs    ${q}
    Should Be Equal As Integers    ${n}    1
    Queue Update Record    Q1    O1    Qty=175
    Run Keyword And Expect Error    *Unsatisfied expectation: Not expecting the following fields*
    ...    Queue Verify Record Doesnt Exist    ${q}    Side    BUY
    Queue Close    ${q}
    Run Keyword And Expect Error    Queue with id nope not found    Queue Call    nope

Queue Records And Filter
    Queue Add Record    Q2    P1    Ord    Price=1    Qty=1    Side=BUY
    Queue Add Record    Q2    P2    Ord    Price=2    Qty=2    Side=SELL
    ${q}=    Queue Define    QSRC    Open    QueueName    Q2
    Queue Set Timeout    ${q}    2s
    ${recs}=    Queue Call Waiting Queue Records    ${q}
    ${names}=    Evaluate    sorted(r.getRecordName() for r in $recs)
    Should Be True    $names == ['P1', 'P2']
    ${q}=    Queue Define    QSRC    Open    QueueName    Q2
    Queue Set Timeout    ${q}    2s
    Queue Filter    ${q}    Side    BUY
    Queue Call    ${q}
    Queue Verify Record    ${q}    Qty    1
    Queue Verify Record Doesnt Exist    ${q}    Side    SELL

Input Data
    ${qty}=    Get Value From Input Data    ${DATA}    1    qty
    Should Be Equal    ${qty}    20
    ${row}=    Get Row Value For Trans From Input Data    ${DATA}    0
    Should Be True    list($row) == ['buyer', 'B1', 'seller', 'S1', 'qty', '10']
    ${rows}=    Get Rows Count From Input Data    ${DATA}
    Should Be Equal As Integers    ${rows}    2
    ${pairs}=    Get Data For Trans Input List    a;b    1;2    ;
    Should Be True    list($pairs) == ['a', '1', 'b', '2']
    Run Keyword And Expect Error    Field price is not present in your input data
    ...    Get Value From Input Data    ${DATA}    0    price

*** Keywords ***
Publish Input
    Peer Start    MKVSUITE
    Publish Type    Px    Bid:REAL    Qty:INT    Trader:STR
    Publish Type    Ord    Price:REAL    Qty:INT    Side:STR
    Publish Function    PSRC_Add    A:INT    B:INT
    Publish Function With Reply    PSRC_Reject    7    Rejected    Text:STR
    Publish Function    QSRC_Open    QueueName:STR
