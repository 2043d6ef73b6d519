-- Sample store data for the counters, stock locks and utilities (README, CountersStockTest):
-- product 1 has 10 in stock, product 2 only 1; two airports and an airline; one exchange object.
DELETE FROM StanTowaru;
INSERT INTO StanTowaru (TowId, Stan, Blokada, CenaZak) VALUES (1, 10, 0, 2.10), (2, 1, 0, 3.80);
DELETE FROM DaneLotnicze;
INSERT INTO DaneLotnicze (Typ, Kod, Nazwa, Kraj, Aktywny, Zmiana) VALUES
    (2, 'WAW', 'Warszawa Chopin', 'Polska', 1, '2026-01-01 00:00'),
    (2, 'KRK', 'Kraków Balice', 'Polska', 0, '2026-02-01 00:00'),
    (1, 'LO', 'LOT Polish Airlines', 'Polska', 1, '2026-01-01 00:00');
DELETE FROM ObiektWymiany;
INSERT INTO ObiektWymiany (Nazwa, Pole, Wartosc) VALUES ('Kasjer', 'Imie', 'Anna'), ('Kasjer', 'Numer', '7');
