-- Status panel sample (README, StatusDataTest, StatusWindowTest): groups Północ (shops 1, 2) and Południe (no shop);
-- shop 1 (MagId 11) with POS 101, 102, shop 2 (MagId 12) with POS 201, 202, shop 3 (MagId 13) without POS
INSERT INTO Sklep (NrSklepu, MagId, Nazwa, Skrot, Miasto, Ulica, KodPocztowy, Rola) VALUES (1, 11, 'Sklep Gdańsk Długa', 'Sklep Gdańsk', 'Gdańsk', 'Długa 1', '80-001', 'Detal'),
    (2, 12, 'Sklep Gdynia Morska', 'Sklep Gdynia', 'Gdynia', 'Morska 5', '81-001', 'Hurt'), (3, 13, 'Sklep Kraków Rynek', 'Sklep Kraków', 'Kraków', 'Rynek 2', '30-001', 'Detal');
INSERT INTO Magazyn (MagId, Nazwa) VALUES (11, 'MAG Gdańsk'), (12, 'MAG Gdynia'), (13, 'MAG Kraków');
INSERT INTO Kasa (Numer, MagId, Nazwa) VALUES (101, 11, 'Kasa A'), (102, 11, 'Kasa B'), (201, 12, 'Kasa C'), (202, 12, 'Kasa D');
INSERT INTO KasaKonfig (KasaId, Nazwa, Wartosc) SELECT KasaId, 'Pos7_TypAplikacji', CASE Numer WHEN 102 THEN 'MiniMarket' ELSE 'PcPos7' END FROM Kasa;
INSERT INTO GrupySklepow (ParNazwa, ParWartosc) VALUES ('SCOUNTPółnoc', '2'), ('SCOUNTPołudnie', '0'), ('SGRUPAPółnoc', 'S1'), ('SGRUPAPółnoc', 'S2');
