-- Store data for the master-data and document reads (MasterDataTest): shop 7 (MagId 1) with register 3 (KasaId 1)
INSERT INTO Magazyn VALUES (1, 'Sklep 7', 10, 0), (2, 'Sklep 8', 11, 0), (3, 'Magazyn centralny', 12, 2);
INSERT INTO Sklep (NrSklepu, MagId, Nazwa, Centrala) VALUES (7, 1, 'Sklep 7', 0), (8, 2, 'Sklep 8', 0), (90, 3, 'Centrala', 1);
INSERT INTO Kasa (KasaId, Numer, MagId, Nazwa) VALUES (1, 3, 1, 'Kasa 3'), (2, 4, 1, 'Kasa 4');
INSERT INTO Firma VALUES ('Galnolix', '1234567890', 'Gdańsk', 'Długa 1', '80-001');
INSERT INTO Kontrahent (Nazwa, Detaliczny, Zmiana) VALUES ('Kowalski', 1, '2026-03-02'), ('Hurt Sp. z o.o.', 0, '2026-03-03'), ('Nowak', 1, '2026-03-04');
INSERT INTO KontoKontr (KontrId, Numer, Aktywne, Zmiana) VALUES (1, 'K1', 1, '2026-03-02'), (3, 'K3', 1, '2026-03-04'), (3, 'K3B', 0, '2026-03-04');
INSERT INTO Asort VALUES (1, 'Napoje @AR18'), (2, 'Pieczywo');
INSERT INTO PrzydzialAsort VALUES (1, 1);
INSERT INTO Towar (TowId, AsId, JMId, Nazwa, Kod, Stawka, CenaDet, CenaEw, Producent, Opis4, Rezerwa2, CKU, NrDrukarki, Zmiana, IleWZgrzewce, IleWCalosci)
    VALUES (1, 1, 1, 'Woda', '5900001', 23, 2.50, 2.00, 40, '@WR @UTA77', 'x;5.5;1-10=2', 'W1', 2, '2026-03-05', 6, 1),
           (2, 2, 1, 'Chleb', '5900002', 5, 4.00, 3.00, 41, NULL, NULL, 'C1', NULL, '2026-03-06', NULL, NULL),
           (3, 2, 2, 'Bułka', '5900003', 5, 0.80, 0.50, NULL, NULL, NULL, 'B1', NULL, '2026-01-01', NULL, NULL);
INSERT INTO KodDod VALUES ('5900011', 1, 'Woda x6', 0, 6), ('5900012', 1, 'Woda x12', 0, 12);
INSERT INTO Tandem VALUES (1, 3, 1);
INSERT INTO TowarSklep VALUES (2, 1, 0);
INSERT INTO CenaSpecjalna VALUES (2, 3.80, 3.70, 3.60, 3.50);
INSERT INTO AtrybutTowaru VALUES (1, 1, 'Notatka'), (1, 21, '1,3'), (1, 10, E'ostre\nbez cebuli'), (1, 11, ' duże');
INSERT INTO Kategoria VALUES (1, 'Napoje', NULL, '2026-03-02'), (2, 'Woda', 1, '2026-03-02');
INSERT INTO TowarKategoria VALUES (1, 1), (1, 2);
INSERT INTO SkladnikZestawu VALUES (9, 1, 1), (9, 2, 2);
INSERT INTO HarmonogramCen (TowId, CenaDet, Aktywny, Zmiana) VALUES (1, 2.30, 1, '2026-03-02'), (2, 3.90, 0, '2026-03-02'), (1, 2.20, 1, '2026-03-03');
INSERT INTO Receptura (Nazwa, TowId) VALUES ('Kanapka', 2), ('Zestaw', 1);
INSERT INTO GrupaTowarow VALUES (1, 'Spożywcze'), (2, 'Chemia');
INSERT INTO JM VALUES (1, 'szt'), (2, 'kg');
INSERT INTO StawkaVat VALUES (5, 'B', 5), (23, 'A', 23);
INSERT INTO Waluta VALUES (1, 'PLN'), (2, 'EUR');
INSERT INTO KursWaluty VALUES (2, '2026-03-01', 4.30), (2, '2026-03-09', 4.28);
INSERT INTO FormaPlatnosci VALUES (1, 'Gotówka', 0), (2, 'Karta', 1);
INSERT INTO Uzytkownik VALUES (1, 'Anna', 11, 'Kasjer', 'tajne', 1), (2, 'Piotr', 12, 'Kierownik', 'haslo', 1), (3, 'Stary', 13, 'Kasjer', 'x', 0);
INSERT INTO FormatKarty VALUES (1, 'Lojalnościowa', '29', 13), (2, 'Rabatowa', '28', 13);
INSERT INTO FormatKodu VALUES (1, '2', 13, 1), (2, '21', 8, 2);
INSERT INTO FormatNumeru VALUES (2, 'FV/%d/%m'), (21, 'PAR/%d');
INSERT INTO PoziomRabatu VALUES (1, 'Brąz', 100, 2), (2, 'Srebro', 500, 5);
INSERT INTO Regula (Nazwa, Typ, Aktywna, Zmiana) VALUES ('Rabat 5%', 1, 1, '2026-03-02'), ('Rabat 10%', 1, 1, '2026-03-02'), ('Punkty x2', 2, 1, '2026-03-02'),
    ('Punkty x3', 2, 1, '2026-03-02'), ('Web A', 5000, 1, '2026-03-02'), ('Web B', 5001, 1, '2026-03-08'), ('Stara', 1, 0, '2026-03-02');
INSERT INTO RegulaKod VALUES (5, '5900002', 0, NULL, NULL, NULL);
INSERT INTO Komentarz (Lista, Tekst) VALUES ('Wszystkie', 'Ogólny 1'), ('Wszystkie', 'Ogólny 2'), ('Dok2', 'Do faktury 1'), ('Dok2', 'Do faktury 2'),
    ('Wplata', 'Wpłata 1'), ('Wplata', 'Wpłata 2'), ('Wyplata', 'Wypłata 1'), ('Wyplata', 'Wypłata 2'), ('FakturaDoParagonu', 'FdP 1'),
    ('FakturaDoParagonu', 'FdP 2'), ('ZwrotParagonu', 'Zwrot 1'), ('ZwrotParagonu', 'Zwrot 2'), ('KorektaPrzyjeciaWewn', 'Korekta 1'),
    ('KorektaPrzyjeciaWewn', 'Korekta 2'), ('WydanieKrajowe', 'Wydanie 1'), ('WydanieKrajowe', 'Wydanie 2');
INSERT INTO Bank VALUES (1, 'PKO', '10201026', '2026-03-02'), (2, 'ING', '10501012', '2026-03-03');
INSERT INTO ParamSystemowy VALUES ('Komentarze', 'JednaLista', '1'), ('Partie', 'SledzeniePartii', '1'), ('Profile', 'Kasjer', 'sprzedaż'),
    ('Profile', 'Kierownik', 'wszystko'), ('MPlatform', 'LastUpdate', '2026-03-01');
INSERT INTO ParamSklepu VALUES (1, 1, 'Naglowek', 'Sklep 7'), (1, 1, 'Stopka', 'Dziękujemy'), (1, 2, 'Naglowek', 'Sklep 8');
INSERT INTO Paragon (KasaId, DataCzas) VALUES (1, '2026-03-10 09:00'), (1, '2026-03-10 11:00');
-- documents of shop 7 on 2026-03-10, one of each kind read; 13 and 14 are receipts of register 3, 15 a cash-out, 16 a sale of another shop
INSERT INTO Dok (DokId, Data, TypDok, MagId, Zmiana, NrDok, NrKolejny, Netto, Podatek, Razem, Opcja1, UzId) VALUES
    (1, '2026-03-10', 2, 1, '2026-03-10 10:00', 'FV/1', 0, 10, 2.30, 12.30, 0, NULL), (2, '2026-03-10', 5, 1, '2026-03-10 10:00', 'ZW/1', 0, 4, 0.2, 4.2, 0, NULL),
    (3, '2026-03-10', 1, 1, '2026-03-10 10:00', 'PZ/1', 0, 20, 4.6, 24.6, 1, NULL), (4, '2026-03-10', 6, 1, '2026-03-10 10:00', 'MM/1', 0, 5, 1.15, 6.15, 1, NULL),
    (5, '2026-03-10', 3, 1, '2026-03-10 10:00', 'KOR/1', 0, -1, -0.23, -1.23, 0, NULL), (6, '2026-03-10', 4, 1, '2026-03-10 10:00', 'RW/1', 0, 3, 0, 3, 0, NULL),
    (7, '2026-03-10', 49, 1, '2026-03-10 10:00', 'ZAM/1', 0, 8, 0.4, 8.4, 2, NULL), (8, '2026-03-10', 24, 1, '2026-03-10 10:00', 'KP/1', 0, 12.3, 0, 12.3, 1, NULL),
    (9, '2026-03-10', 16, 1, '2026-03-10 10:00', 'KAR/1', 0, 12.3, 0, 12.3, 0, NULL), (10, '2026-03-10', 50, 1, '2026-03-10 10:00', 'ZW/2', 0, 1, 0, 1, 0, NULL),
    (11, '2026-03-10', 51, 1, '2026-03-10 10:00', 'ZD/1', 0, 1, 0, 1, 0, NULL), (12, '2026-03-10', 50, 2, '2026-03-10 10:00', 'ZW/3', 0, 1, 0, 1, 0, NULL),
    (13, '2026-03-10 09:00', 21, 1, '2026-03-10 09:00', 'PAR/1', 101, 2.5, 0.58, 3.08, 0, 1), (14, '2026-03-10 11:00', 21, 1, '2026-03-10 11:00', 'PAR/2', 102, 4, 0.2, 4.2, 0, 1),
    (15, '2026-03-10 20:00', 25, 1, '2026-03-10 20:00', 'KW/1', 0, 100, 0, 100, 0, 1), (16, '2026-03-10', 2, 2, '2026-03-10 10:00', 'FV/2', 0, 1, 0, 1, 0, NULL);
-- 17 a second correction, of the sale FV/1 (no register); KOR/1 takes its retail VAT from values (Opcja3 1), KOR/2 not
INSERT INTO Dok (DokId, Data, TypDok, MagId, Zmiana, NrDok, NrKolejny, Razem) VALUES (17, '2026-03-10', 3, 1, '2026-03-10 10:00', 'KOR/2', 0, -2.5);
UPDATE Dok SET Opcja3 = 1 WHERE DokId = 5;
INSERT INTO DokKasa VALUES (13, 1), (14, 1), (15, 1);
INSERT INTO DokKontr VALUES (1, 2);
INSERT INTO Zaleznosc VALUES (8, 1), (17, 1);
INSERT INTO RozbicieDok (DokId, Stawka, Netto, Podatek) VALUES (1, 23, 10, 2.30);
INSERT INTO TekstDok VALUES (1, 85, 'Faktura dla Hurt');
INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscPlus, IloscMinus, CenaPoRab, CenaDet, Stawka, Wartosc) VALUES
    (1, 1, 1, 0, 4, 2.00, 2.50, 23, 8), (1, 2, 2, 0, 1, 2.00, 4.00, 5, 2), (2, 1, 2, 1, 0, 4, 4, 5, 4), (3, 1, 1, 10, 0, 2, 2.5, 23, 20),
    (4, 1, 1, 0, 2, 2.5, 2.5, 23, 5), (5, 1, 1, 0, 1, 1, 1, 23, -1), (6, 1, 2, 0, 1, 3, 4, 5, 3), (7, 1, 2, 2, 0, 4, 4, 5, 8), (9, 1, 1, 0, 1, 12.3, 12.3, 23, 12.3),
    (13, 1, 1, 0, 1, 2.5, 2.5, 23, 2.5), (14, 1, 2, 0, 1, 4, 4, 5, 4), (17, 1, 1, 0, 1, 2.5, 2.5, 23, -2.5);
INSERT INTO PozDok (DokId, Zestaw, Kolejnosc, TowId, IloscMinus, CenaDet, Stawka, Wartosc) VALUES (6, 1, 1, 1, 1, 2.5, 23, 2.5);
INSERT INTO Partia (DokId, Kolejnosc, Znaczenie, TowId, PmId, NrPartii, IloscPrt, CenaZak, DataWazn, DataProd) VALUES
    (3, 1, 0, 1, 1, 'L-01', 6, 2, '2026-09-01', '20260301'), (3, 1, 0, 1, 2, 'L-02', -4, 2, NULL, NULL), (3, 1, 1, 1, 3, 'L-X', 1, 2, NULL, NULL);
