*** Settings ***
Documentation     RFMiddlewareLibrary: audit events in the MariaDB table AUDIT_EVENTS, seeded with the mariadb client.
Library           RFMiddlewareLibrary
Library           Process
Suite Setup       Seed Audit Events
Test Setup        Set DBMS Connection    @{DB}
Test Teardown     Close DBMS Connection

*** Variables ***
@{DB}             MYSQL    127.0.0.1    3306    rfmw    rfmw    rfmw

*** Test Cases ***
Verify Audit Event By Keys
    ${rows}=    Verify Audit Event    ORDER    Trade    T1    TX1    2s
    Length Should Be    ${rows}    1
    ${row}=    Row As Dict    ${rows}[0]
    Should Be Equal    ${row}[Description]    first order
    Should Be Equal As Numbers    ${row}[EventTimestamp]    1700000000.5
    ${rows}=    Verify Audit Event    ORDER    Trade    T2    TX2    2s    Description    second order
    ${row}=    Row As Dict    ${rows}[0]
    Should Be Equal    ${row}[EntityId]    T2
    Run Keyword And Expect Error    *The number of elements in list has to be even. Elements in condition are 1
    ...    Verify Audit Event    ORDER    Trade    T1    TX1    2s    Description

Verify Audit Event With Timestamp
    ${rows}=    Verify Audit Event With Timestamp    1700000000    2s    Category    ORDER
    Length Should Be    ${rows}    2
    ${rows}=    Verify Audit Event With Timestamp    1700000050    2s    Entity    Trade
    ${row}=    Row As Dict    ${rows}[0]
    Should Be Equal    ${row}[TransactionId]    TX2
    Run Keyword And Expect Error    Verify Audit Event Failed. No records verify the condition.*
    ...    Verify Audit Event With Timestamp    1700000200    1s    Category    ORDER

Count And Delete Audit Events
    Verify Num Audit Events    2
    Run Keyword And Expect Error    *Expecting 3 rows, fetched: 2    Verify Num Audit Events    3
    Delete All Audit Events
    Verify Num Audit Events    0

*** Keywords ***
Seed Audit Events
    Set DBMS Connection    @{DB}
    Delete All Audit Events
    ${sql}=    Catenate    INSERT INTO AUDIT_EVENTS VALUES
    ...    ('ORDER', 'Trade', 'T1', 'TX1', 1700000000.5, 'first order'),
    ...    ('ORDER', 'Trade', 'T2', 'TX2', 1700000100.25, 'second order')
    ${result}=    Run Process    mariadb    -urfmw    -prfmw    -h127.0.0.1    rfmw    -e    ${sql}
    Should Be Equal As Integers    ${result.rc}    0    ${result.stderr}
    Close DBMS Connection

Row As Dict
    [Arguments]    ${row}
    ${dict}=    Evaluate    dict(zip($row[0::2], $row[1::2]))
    [Return]    ${dict}
